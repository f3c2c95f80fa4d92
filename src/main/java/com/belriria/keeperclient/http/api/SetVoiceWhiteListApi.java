/*
 * Changes the voice whitelist on the same separate server as the query request, with the same host
 * override and token removal. Besides appKey, sign, transID and mi, it sends whiteMis and optType.
 * The reply has a code, an error text and a nested data object with its own error text.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;

/**
 * desc   : 设置语音白名单接口
 */
public final class SetVoiceWhiteListApi implements IRequestServer, IRequestApi, IRequestInterceptor {

    @Override
    public String getHost() {
        // The same host string appears in QueryVoiceWhiteListApi, RenewProductInfoApi and
        // SingleSimInfoApi, so moving the server means editing each of these classes.
        return "http://203.0.113.10:8081/api/";
    }

    @Override
    public String getApi() {
        return "v1/setMemberVoiceWhiteList";
    }

    @Override
    public void interceptArguments(HttpRequest<?> httpRequest, HttpParams httpParams, HttpHeaders httpHeaders) {
        // 这个请求不需要 token，去除公共请求头中的 token
        httpHeaders.remove("token");
    }

    private String appKey;
    private String sign;
    private String transID;
    private String mi;
    /**
     * Both are free text; nothing here checks their format or allowed values.
     */
    private String whiteMis;
    private String optType;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public void setWhiteMis(String whiteMis) {
        this.whiteMis = whiteMis;
    }

    public void setOptType(String optType) {
        this.optType = optType;
    }

    public static final class SetVoiceWhiteListModel {

        /** 0 为成功 */
        private int code;
        /**
         * There are two error fields, one at the top level and one inside data, so read both when
         * the code is not 0.
         */
        private String error;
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

            private String error;

            public String getError() {
                return error;
            }
        }
    }
}
