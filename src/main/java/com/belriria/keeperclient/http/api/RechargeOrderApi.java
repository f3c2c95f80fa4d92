package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 充值下单接口
 */
public final class RechargeOrderApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/recharge/add";
    }

    /** zhifubao 或 weixin */
    private String rechargeType;
    /** 金额（分） */
    private int amt;

    /**
     * Send one of the two strings named on the field.
     */
    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    /**
     * The amount is in fen, so 12.50 yuan is set as 1250.
     */
    public void setAmt(int amt) {
        this.amt = amt;
    }

    public static final class RechargeOrderModel {

        /** 200 为成功 */
        private int code;
        /** 订单号 */
        private String data;

        public int getCode() {
            return code;
        }

        public String getData() {
            return data;
        }
    }
}
