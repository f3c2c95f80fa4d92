/*
 * Turns the server's WeChat prepay reply into a PayReq and sends it through the activity's IWXAPI,
 * which initView creates and registers. wechatPay starts this request with the order id. A non-200
 * code either returns the user to login with an expired-session toast or shows the server's own
 * message.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.WeChatPayApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.tencent.mm.opensdk.modelpay.PayReq;

class DeviceTopUpActivity$2 extends HttpCallback<HttpData<WeChatPayApi.WeChatPayModel>> {
    final DeviceTopUpActivity activity;

    DeviceTopUpActivity$2(final DeviceTopUpActivity activity, OnHttpListener lifecycle) {
        super(lifecycle);
        this.activity = activity;
    }

    @Override
    public void onSucceed(HttpData<WeChatPayApi.WeChatPayModel> data) {
        try {
            if (data.getCode() == 200) {
                WeChatPayApi.WeChatPayModel weChatPayModel = data.getData();
                // A 200 reply with no data sends nothing and shows no message.
                if (weChatPayModel != null) {
                    PayReq request = new PayReq();
                    request.appId = weChatPayModel.getAppid();
                    request.partnerId = weChatPayModel.getPartnerid();
                    request.prepayId = weChatPayModel.getPrepayid();
                    // The package field is a fixed literal. Every other field is copied exactly as
                    // the server returned it, together with the server's sign.
                    request.packageValue = "Sign=WXPay";
                    request.nonceStr = weChatPayModel.getNoncestr();
                    request.timeStamp = weChatPayModel.getTimestamp();
                    request.sign = weChatPayModel.getSign();
                    // This relies on wxApi having been set in initView before any click could
                    // start the payment chain.
                    activity.wxApi.sendReq(request);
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
