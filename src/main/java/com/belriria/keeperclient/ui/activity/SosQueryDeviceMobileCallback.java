/*
 * Shows which dialog choices the device currently uses for each of its three call slots. On code
 * 200 it walks the activity's deviceShortcutModels. For each entry whose number equals the
 * returned first, second or third number, it writes that entry's title and number into the
 * matching slot views. It relies on QueryMyFamilyCallback having rebuilt that list first. Other
 * codes only send the user back to login when CommonUtils.haveLogin accepts the code, with no
 * toast.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;

import com.belriria.keeperclient.http.api.DeviceShortcutModel;
import com.belriria.keeperclient.http.api.SosQueryDeviceMobileApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class SosQueryDeviceMobileCallback extends HttpCallback<HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel>> {
    final SetDeviceShortcutActivity activity;

    SosQueryDeviceMobileCallback(final SetDeviceShortcutActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onSucceed(HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                SosQueryDeviceMobileApi.SosQueryDeviceMobileModel data = result.getData();
                // With no choices nothing is written, and the returned numbers are read only
                // inside this check.
                if (activity.deviceShortcutModels.size() > 0) {
                    // 优先级1
                    String oneMobile = data.getOnemobile();
                    // 优先级2
                    String twoMobile = data.getTwomobile();
                    // 优先级3
                    String threeMobile = data.getThreemobile();

                    for (DeviceShortcutModel model : activity.deviceShortcutModels) {
                        String bindPersonTitle = model.getBindPersonTitle();
                        String bindPersonPhone = model.getBindPersonPhone();
                        // Because of the else-if order, an entry matching several slots fills only
                        // the first matching slot. If several entries share a number, the last one
                        // in the list wins. Views are never cleared here, so a slot with no match
                        // keeps its earlier text.
                        if (TextUtils.equals(oneMobile, bindPersonPhone)) {// 优先级1的手机号码
                            activity.tvFirstPersonKey.setText(bindPersonTitle);
                            activity.tvFirstPersonPhone.setText(bindPersonPhone);
                        } else if (TextUtils.equals(twoMobile, bindPersonPhone)) {// 优先级2的手机号码
                            activity.tvSecondPersonKey.setText(bindPersonTitle);
                            activity.tvSecondPersonPhone.setText(bindPersonPhone);
                        } else if (TextUtils.equals(threeMobile, bindPersonPhone)) {// 优先级3的手机号码
                            activity.tvThirdPersonKey.setText(bindPersonTitle);
                            activity.tvThirdPersonPhone.setText(bindPersonPhone);
                        }
                    }
                }
            } else {
                if (CommonUtils.haveLogin(result.getCode())) {
                    // 退出登录，并且跳转到登录界面
                    CommonUtils.backLogin(activity.getContext());
                }
            }
        } catch (Exception e) {
            // A null data object with a non-empty list throws here and is only logged.
            LogUtils.err(e.toString());
        }
    }
}
