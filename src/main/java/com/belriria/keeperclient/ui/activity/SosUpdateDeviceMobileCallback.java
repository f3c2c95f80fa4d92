/*
 * Handles the result of posting the three slot numbers. On code 200 it re-runs queryMyFamily,
 * which rebuilds the choices and re-reads the device numbers into the slot views. It then posts a
 * MessageBusModel on the default EventBus so subscribers can refresh the device page's family
 * group.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.api.SosUpdateDeviceMobileApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import org.greenrobot.eventbus.EventBus;

class SosUpdateDeviceMobileCallback extends HttpCallback<HttpData<SosUpdateDeviceMobileApi.SosUpdateDeviceMobileModel>> {
    final SetDeviceShortcutActivity activity;

    SosUpdateDeviceMobileCallback(final SetDeviceShortcutActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onSucceed(HttpData<SosUpdateDeviceMobileApi.SosUpdateDeviceMobileModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                activity.queryMyFamily();

                // 发送事件至设备页面刷新家庭组
                MessageBusModel messageBusModel = new MessageBusModel();
                messageBusModel.setKey0(600000);
                messageBusModel.setValue0("刷新设备页的家庭组");
                EventBus.getDefault().post(messageBusModel);
            } else {
                // Failures other than the login case give the user no feedback.
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(activity.getContext());
                }
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
