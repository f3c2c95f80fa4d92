/*
 * Turns the family-members response into the shortcut choices of SetDeviceShortcutActivity, then
 * starts the query for the numbers already set on the device. On code 200 it clears the activity's
 * deviceShortcutModels and adds one entry for the member detail and one per list member, each
 * pairing a title with a mobile number. It calls setSosQueryDeviceMobile last, because that
 * callback matches against this list. Other codes either send the user back to login or show the
 * server message.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.DeviceShortcutModel;
import com.belriria.keeperclient.http.api.QueryMyFamilyApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.ConvertUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.List;

class QueryMyFamilyCallback extends HttpCallback<HttpData<QueryMyFamilyApi.QueryMyFamilyModel>> {
    final SetDeviceShortcutActivity activity;

    QueryMyFamilyCallback(final SetDeviceShortcutActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onSucceed(HttpData<QueryMyFamilyApi.QueryMyFamilyModel> result, boolean fromCache) {
        try {
            if (result.getCode() == 200) {
                // Cleared before filling so that repeated queries, such as the one after each
                // update, do not pile up duplicate choices.
                activity.deviceShortcutModels.clear();
                QueryMyFamilyApi.QueryMyFamilyModel data = result.getData();
                if (data != null) {
                    // 第一绑定人
                    QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel memberDetailDto = data.getMemberDetailDto();
                    if (memberDetailDto != null) {
                        DeviceShortcutModel model = new DeviceShortcutModel("设为呼叫第一绑定人", memberDetailDto.getMobile());
                        activity.deviceShortcutModels.add(model);
                    }

                    // 所有家庭成员
                    List<QueryMyFamilyApi.QueryMyFamilyModel.MemberDetailDtoModel> memberDetailDtoList = data.getMemberDetailDtoList();
                    int size = memberDetailDtoList.size();
                    String titleBase = "设为呼叫第";
                    String titleEnd = "绑定人";
                    String title;
                    // Each list index i gives a title made of the prefix, ConvertUtils.convert(i)
                    // and the suffix. When the member detail entry above was added, list entry i
                    // ends up at position i + 1 in the choices.
                    for (int i = 0; i < size; i++) {
                        title = titleBase + ConvertUtils.convert(i) + titleEnd;
                        DeviceShortcutModel model = new DeviceShortcutModel(title, memberDetailDtoList.get(i).getMobile());
                        activity.deviceShortcutModels.add(model);
                    }
                }

                // 查询已设置的手机号
                activity.setSosQueryDeviceMobile();

            } else {
                if (CommonUtils.haveLogin(result.getCode())) {
                    // 退出登录，并且跳转到登录界面
                    CommonUtils.backLogin(activity.getContext());
                    activity.toast("登录已过期");
                } else {
                    activity.toast(result.getMessage());
                }
            }
        } catch (Exception e) {
            // Any exception here is only logged, such as one from a null result or member list.
            // The rebuilt list may then be partial, and the device query is not started.
            LogUtils.err(e.toString());
        }
    }
}
