/*
 * Receives the recharge-order reply started by confirmPay and passes the returned order id to the
 * second request for the chosen wallet. It reads sPayType from the activity when the reply
 * arrives, so the wallet used is the one ticked at that moment, not necessarily the one ticked
 * when the order was sent.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;

import com.belriria.keeperclient.http.api.RechargeOrderApi;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class DeviceTopUpActivity$1 extends HttpCallback<RechargeOrderApi.RechargeOrderModel> {
    final DeviceTopUpActivity activity;

    DeviceTopUpActivity$1(final DeviceTopUpActivity activity, OnHttpListener lifecycle) {
        super(lifecycle);
        this.activity = activity;
    }

    @Override
    public void onSucceed(RechargeOrderApi.RechargeOrderModel data) {
        try {
            if (data.getCode() == 200) {
                String orderId = data.getData();
                // Any value other than "weixin", including null, falls through to the Alipay
                // request.
                if (TextUtils.equals("weixin", activity.sPayType)) {
                    activity.wechatPay(orderId);
                } else {
                    activity.aliPay(orderId);
                }
            } else {
                // The code alone decides between sending the user back to login and a generic
                // failure toast.
                if (CommonUtils.haveLogin(data.getCode())) {
                    CommonUtils.backLogin(activity.getContext());
                    activity.toast("登录已过期");
                } else {
                    activity.toast("支付失败");
                }
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
