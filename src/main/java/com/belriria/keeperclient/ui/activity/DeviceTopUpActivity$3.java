/*
 * Receives the Alipay order string requested by aliPay and runs the Alipay PayTask on a pool
 * thread, because payV2 blocks until the user finishes in Alipay. The result map is posted to the
 * activity's main-looper Handler, which turns its resultStatus into a toast. A non-200 code either
 * returns to login or shows the server's message.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.belriria.keeperclient.http.api.AliPayApi;
import com.belriria.keeperclient.manager.ThreadPoolManager;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.Map;

class DeviceTopUpActivity$3 extends HttpCallback<AliPayApi.AliPayModel> {
    final DeviceTopUpActivity activity;

    DeviceTopUpActivity$3(final DeviceTopUpActivity activity, OnHttpListener lifecycle) {
        super(lifecycle);
        this.activity = activity;
    }

    @Override
    public void onSucceed(AliPayApi.AliPayModel data) {
        try {
            if (data.getCode() == 200) {
                String orderInfo = data.getData();
                // An empty or null order string does nothing and shows no message.
                if (!TextUtils.isEmpty(orderInfo)) {
                    ThreadPoolManager.getInstance().execute(() -> {
                        PayTask alipay = new PayTask(activity.getActivity());
                        // The second argument asks PayTask to show its loading indicator while
                        // waiting.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        // Only obj is set, so what stays 0, and handleMessage never checks it.
                        Message msg = Message.obtain();
                        msg.obj = result;
                        activity.mHandler.sendMessage(msg);
                    });

                }
            } else {
                if (CommonUtils.haveLogin(data.getCode())) {
                    CommonUtils.backLogin(activity.getContext());
                    activity.toast("登录已过期");
                } else {
                    activity.toast(data.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
