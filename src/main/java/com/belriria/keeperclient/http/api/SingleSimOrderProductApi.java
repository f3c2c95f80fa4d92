/*
 * Queries a SIM card's product usage from a separate server: getHost replaces the configured host
 * for this request only. Before sending, interceptArguments strips any token header, so the login
 * token does not go to that server. The caller sets appKey, sign, transID and mi. The reply nests
 * as SingleSimOrderProductModel, then DataModel, then ResultModel, which holds used, remaining and
 * total data and voice figures as strings.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;

public final class SingleSimOrderProductApi implements IRequestServer, IRequestApi, IRequestInterceptor {

    /**
     * These are filled in by the caller as given; nothing here computes or checks sign.
     */
    private String appKey;
    private String sign;
    private String transID;
    private String mi;

    /**
     * Gets the assembled headers just before the request runs, so removing "token" here affects
     * only this request and leaves any other header in place.
     */
    @Override
    public void interceptArguments(HttpRequest<?> httpRequest, HttpParams httpParams, HttpHeaders httpHeaders) {
        //去除头字段
        httpHeaders.remove("token");

    }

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

    @Override
    public String getApi() {
        return "v1/singleSimOrderProduct";
    }

    /**
     * A full base URL that already ends in the api/ segment, so the path from getApi is relative
     * to it.
     */
    @Override
    public String getHost() {
        return "http://203.0.113.10:8081/api/";
    }

    /**
     * Reply envelope: error holds the failure text. data is null when the reply omits it, so
     * callers check code and data before reading the result.
     */
    public static final class SingleSimOrderProductModel {

        private int code;
        private DataModel data;
        private String error;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public DataModel getData() {
            return data;
        }

        public void setData(DataModel data) {
            this.data = data;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public static final class DataModel {

            private ResultModel result;

            public ResultModel getResult() {
                return result;
            }

            public void setResult(ResultModel result) {
                this.result = result;
            }

            /**
             * Usage figures are kept as the strings sent, with no unit handling and no fallbacks,
             * so any of them may be null.
             */
            public static final class ResultModel {

                private String usedVoice;
                private String productVoice;
                /** 剩余流量 */
                private String residueData;
                /** 已用流量 */
                private String usedData;
                /** 總流量 */
                private String productData;
                /** 剩余語音 */
                private String residueVoice;
                private String mi;
                private String productName;

                public String getUsedVoice() {
                    return usedVoice;
                }

                public void setUsedVoice(String usedVoice) {
                    this.usedVoice = usedVoice;
                }

                public String getProductVoice() {
                    return productVoice;
                }

                public void setProductVoice(String productVoice) {
                    this.productVoice = productVoice;
                }

                public String getResidueData() {
                    return residueData;
                }

                public void setResidueData(String residueData) {
                    this.residueData = residueData;
                }

                public String getUsedData() {
                    return usedData;
                }

                public void setUsedData(String usedData) {
                    this.usedData = usedData;
                }

                public String getProductData() {
                    return productData;
                }

                public void setProductData(String productData) {
                    this.productData = productData;
                }

                public String getResidueVoice() {
                    return residueVoice;
                }

                public void setResidueVoice(String residueVoice) {
                    this.residueVoice = residueVoice;
                }

                public String getMi() {
                    return mi;
                }

                public void setMi(String mi) {
                    this.mi = mi;
                }

                public String getProductName() {
                    return productName;
                }

                public void setProductName(String productName) {
                    this.productName = productName;
                }
            }
        }
    }
}
