/*
 * Describes the request that fetches Alipay recharge parameters for one recharge order.
 * AliPayModel holds the reply, whose data string is the signed order.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 支付宝充值参数接口
 */
public final class AliPayApi implements IRequestApi {

    @Override
    public String getApi() {
        // A relative path, joined to the HTTP client's configured server address.
        return "api/recharge/zhifubao/zhifubaoParam";
    }

    /** 充值订单号 */
    private String rechargeId;

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }

    public static final class AliPayModel {

        /** 200 为成功 */
        private int code;
        private String message;
        /** 签名后的订单信息，交给支付宝 SDK */
        private String data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getData() {
            return data;
        }
    }
}
