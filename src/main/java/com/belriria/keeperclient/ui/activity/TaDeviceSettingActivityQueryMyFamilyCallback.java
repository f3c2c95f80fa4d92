/*
 * Fills the three bound-person phone rows from the family query. The member detail gives the first
 * row, and the first two entries of the member list give the second and third. It records whether
 * the logged-in mobile is the first bound person; the device settings callback uses that flag to
 * enable the apnea switch. It then calls owner.setSosQueryDeviceMobile.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;

import com.belriria.keeperclient.http.api.QueryMyFamilyApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.List;

class TaDeviceSettingActivityQueryMyFamilyCallback extends HttpCallback<HttpData<QueryMyFamilyApi.QueryMyFamilyModel>> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivityQueryMyFamilyCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(HttpData<QueryMyFamilyApi.QueryMyFamilyModel> result, boolean cache) {
        try {
            // A dash marks a row with no member. It stays when the list is null or too short.
            String p2Num = "-";
            String p3Num = "-";

            // The row texts set here are matched by
            // TaDeviceSettingActivitySosQueryDeviceMobileCallback against the device's key
            // numbers, so they must be set before setSosQueryDeviceMobile runs.
            if (result.getCode() == 200) {
                QueryMyFamilyApi.QueryMyFamilyModel data = result.getData();
                if (data != null) {
                    QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel memberDetailDto = data.getMemberDetailDto();
                    if (memberDetailDto != null) {
                        String p1Num = memberDetailDto.getMobile();
                        String loginMobile = MMKVUtils.get().getString("LoginMobile", "");
                        // The login mobile defaults to an empty string, so a null member mobile
                        // gives false here.
                        owner.isFirstBindPerson = TextUtils.equals(p1Num, loginMobile);
                        // When memberDetailDto is null, the first row keeps its previous text and
                        // the flag keeps its previous value.
                        owner.tvFirstBindPersonPhone.setText(p1Num);
                    }
                    List<QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel> memberDetailDtoList = data.getMemberDetailDtoList();

                    // Each lookup has its own catch, so a missing entry does not stop the next
                    // row. For example, a list of one member puts its mobile in row two and leaves
                    // '-' in row three.
                    try {
                        p2Num = memberDetailDtoList.get(0).getMobile();
                    } catch (Exception ignored) { }
                    owner.tvSecondBindPersonPhone.setText(p2Num);

                    try {
                        p3Num = memberDetailDtoList.get(1).getMobile();
                    } catch (Exception ignored) { }
                    owner.tvThirdBindPersonPhone.setText(p3Num);

                    // Reached only when data is non-null, after all three rows are set, because
                    // the key matching compares against these texts.
                    owner.setSosQueryDeviceMobile();
                }
            } else {
                // On failure the rows are not touched and setSosQueryDeviceMobile is not called.
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(owner.getContext());
                    owner.toast("登录已过期");
                } else {
                    owner.toast(result.getMessage());
                }
            }

        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
