package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 注册接口
 */
public final class RegisterApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/register";
    }

    private String mobile;
    private String codeType;
    private String code;
    private String password;
    private String comfirPassword;

    public RegisterApi setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public RegisterApi setCodeType(String codeType) {
        this.codeType = codeType;
        return this;
    }

    public RegisterApi setCode(String code) {
        this.code = code;
        return this;
    }

    public RegisterApi setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterApi setComfirPassword(String comfirPassword) {
        this.comfirPassword = comfirPassword;
        return this;
    }

    public static final class RegisterModel {

        private String token;
        private int memberId;
        private String mobile;

        public String getToken() {
            return token;
        }

        public int getMemberId() {
            return memberId;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
