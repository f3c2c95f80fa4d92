/*
 * Confirms a single device setting change. The fields carry which setting was sent (type) and its
 * value as text (param). On code 200 it updates the matching row (1 for rollover minutes, 2 for
 * the apnea switch, 3 for leave-bed minutes) and then shows the server message. Other codes only
 * go to CommonUtils.backLogin when haveLogin accepts them.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.SosUpdateDeviceMobileApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivitySosUpdateDeviceMobileCallback extends HttpCallback<HttpData<SosUpdateDeviceMobileApi.SosUpdateDeviceMobileModel>> {
    final TaDeviceSettingActivity owner;
    /**
     * Selects which setting the reply confirms: 1, 2 or 3.
     */
    final int type;
    /**
     * The value that was sent, kept as text so it can be shown or parsed once the change is
     * confirmed.
     */
    final String param;
    /**
     * The request that was sent. For type 2, its apnea flag is updated instead of a row.
     */
    final SosUpdateDeviceMobileApi sosUpdateDeviceMobileApi;

    TaDeviceSettingActivitySosUpdateDeviceMobileCallback(final TaDeviceSettingActivity owner, OnHttpListener listener, final int type, final String param, final SosUpdateDeviceMobileApi sosUpdateDeviceMobileApi) {
        super(listener);
        this.owner = owner;
        this.type = type;
        this.param = param;
        this.sosUpdateDeviceMobileApi = sosUpdateDeviceMobileApi;
    }

    @Override
    public void onSucceed(HttpData<SosUpdateDeviceMobileApi.SosUpdateDeviceMobileModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                if (type == 1) {
                    owner.sbRolloverRemind.setRightText(param + "分钟");
                } else if (type == 2) {
                    // Boolean.parseBoolean gives true only for "true", ignoring case; any other
                    // param, null included, gives false. The switch widget itself is not touched
                    // here.
                    sosUpdateDeviceMobileApi.setApneaswitch(Boolean.parseBoolean(param));
                } else if (type == 3) {
                    owner.sbLeaveRemind.setRightText(param + "分钟");
                }

                // The toast shows on every 200 reply, including types other than 1 to 3, which
                // change nothing else.
                owner.toast(result.getMessage());
            } else {
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(owner.getContext());
                }
            }

        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
