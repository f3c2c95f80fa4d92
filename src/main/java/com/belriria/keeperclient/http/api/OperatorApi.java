/*
 * Looks up the province, city and sp fields for a phone number from a host of its own rather than
 * the shared base host. getHost supplies that host, getApi puts the number directly into the query
 * string, and interceptArguments strips the shared token header before sending. The response binds
 * to OperatorModel, whose nested DataBeanModel holds the three strings.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;
import com.hjq.http.model.HttpHeaders;
import com.hjq.http.model.HttpParams;
import com.hjq.http.request.HttpRequest;

/**
 * desc   : 查询运营商接口
 */
public final class OperatorApi implements IRequestServer, IRequestApi, IRequestInterceptor {

    @Override
    public String getHost() {
        return "https://cx.shouji.360.cn/";
    }

    @Override
    public String getApi() {
        // The number is concatenated without encoding. If setPhoneNumber was never called, the
        // path ends in number=null.
        return "phonearea.php?number=" + phoneNumber;
    }

    @Override
    public void interceptArguments(HttpRequest<?> httpRequest,
                                   HttpParams params,
                                   HttpHeaders headers) {
        // 这个请求不需要 token，去除公共请求头中的 token
        headers.remove("token");
    }

    /**
     * 手机号码
     */
    private String phoneNumber;

    /**
     * Must be set before sending, because getApi reads the field directly.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static final class OperatorModel {

        private int code;
        private DataBeanModel data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public DataBeanModel getData() {
            return data;
        }

        public void setData(DataBeanModel data) {
            this.data = data;
        }

        public static final class DataBeanModel {

            private String province;
            private String city;
            private String sp;

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getSp() {
                return sp;
            }

            public void setSp(String sp) {
                this.sp = sp;
            }

            @Override
            public String toString() {
                // Plain concatenation with no separator. A null part prints as the text null, so a
                // missing province gives a result starting with "null".
                return province + city + sp;
            }
        }
    }
}
