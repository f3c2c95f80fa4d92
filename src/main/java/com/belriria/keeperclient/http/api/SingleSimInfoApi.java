/*
 * Looks up a sold card by iccid on the same separate server, with the same host override and token
 * removal as the voice whitelist requests. The reply gives a code, an error text and a data object
 * that holds msisdn.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;

/**
 * desc   : 获取单品售卖卡信息接口
 */
public final class SingleSimInfoApi implements IRequestServer, IRequestApi, IRequestInterceptor {

    @Override
    public String getHost() {
        return "http://203.0.113.10:8081/api/";
    }

    @Override
    public String getApi() {
        return "v1/singleSimInfo";
    }

    @Override
    public void interceptArguments(HttpRequest<?> httpRequest, HttpParams httpParams, HttpHeaders httpHeaders) {
        // 这个请求不需要 token，去除公共请求头中的 token
        httpHeaders.remove("token");
    }

    /**
     * This request has no mi field; the card is identified by iccid, which is sent alongside
     * appKey, sign and transID.
     */
    private String appKey;
    private String sign;
    private String transID;
    private String iccid;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public static final class SingleSimInfoModel {

        /** 0 为成功，103005 为卡不存在 */
        private int code;
        private String error;
        /**
         * Null unless the reply filled it, e.g. it may be missing when the code is 103005, so read
         * msisdn only after checking the code.
         */
        private DataModel data;

        public int getCode() {
            return code;
        }

        public String getError() {
            return error;
        }

        public DataModel getData() {
            return data;
        }

        public static final class DataModel {

            private String msisdn;

            public String getMsisdn() {
                return msisdn;
            }
        }
    }
}
