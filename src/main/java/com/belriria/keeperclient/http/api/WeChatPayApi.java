/*
 * Asks for the WeChat payment parameters of one recharge order: the order id is set on the
 * request, and WeChatPayModel returns the app id, partner id, prepay id, nonce, timestamp and
 * signature of the answer through getters only.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 微信充值参数接口
 */
public final class WeChatPayApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/recharge/weixinMinParam";
    }

    /** 充值订单号 */
    private String rechargeId;

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }

    public static final class WeChatPayModel {

        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * Held as a String, so no numeric parsing or range applies to it here.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
