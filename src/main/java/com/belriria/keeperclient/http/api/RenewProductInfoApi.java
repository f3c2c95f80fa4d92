package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;

import java.util.List;

/**
 * desc   : 获取续费产品类型接口
 */
public final class RenewProductInfoApi implements IRequestServer, IRequestApi, IRequestInterceptor {

    /**
     * Overrides the global host, so this request goes to a separate server and only the path below
     * is appended.
     */
    @Override
    public String getHost() {
        return "http://203.0.113.10:8081/api/";
    }

    @Override
    public String getApi() {
        return "v1/getRenewProductInfo";
    }

    /**
     * Runs before each send of this class and drops the shared token header so the separate server
     * never receives it.
     */
    @Override
    public void interceptArguments(HttpRequest<?> httpRequest, HttpParams httpParams, HttpHeaders httpHeaders) {
        // 这个请求不需要 token，去除公共请求头中的 token
        httpHeaders.remove("token");
    }

    /**
     * appKey, sign, transID and mi are sent under these exact names, and sign is supplied by the
     * caller.
     */
    private String appKey;
    private String sign;
    private String transID;
    private String mi;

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

    public static final class RenewProductInfoModel {

        /** 0 为成功 */
        private int code;
        private String error;
        private DataModel data;

        /**
         * 0 means success on this server, not 200.
         */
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

            private List<ResultModel> result;

            public List<ResultModel> getResult() {
                return result;
            }

            public static final class ResultModel {

                /** 续费月数 */
                private int rnwMonth;
                private int productId;
                private String name;
                /**
                 * Flow and voice allowances are plain strings, shown or parsed by the caller.
                 */
                private String flowData;
                private String voiceData;
                private String price;

                /**
                 * A whole number of months, for example 12 for a year.
                 */
                public int getRnwMonth() {
                    return rnwMonth;
                }

                public int getProductId() {
                    return productId;
                }

                public String getName() {
                    return name;
                }

                public String getFlowData() {
                    return flowData;
                }

                public String getVoiceData() {
                    return voiceData;
                }

                /**
                 * Price is text, so parse it before summing or comparing amounts.
                 */
                public String getPrice() {
                    return price;
                }
            }
        }
    }
}
