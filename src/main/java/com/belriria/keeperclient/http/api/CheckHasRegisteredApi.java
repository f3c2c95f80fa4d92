/*
 * Describes the request that asks whether a mobile number is already registered.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 检测手机号是否注册过接口
 */
public final class CheckHasRegisteredApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/checkHasRegistered";
    }

    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * A code other than 200 means the check failed, and the data flag should not be read as an
     * answer.
     */
    public static final class CheckHasRegisteredModel {

        /** 200 为成功 */
        private int code;
        private String message;
        /** true 为已注册 */
        private boolean data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public boolean isData() {
            return data;
        }
    }
}
