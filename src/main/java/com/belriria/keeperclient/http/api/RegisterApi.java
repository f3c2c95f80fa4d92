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

    /**
     * All five fields are sent as parameters under their own names, so none may be renamed.
     */
    private String mobile;
    private String codeType;
    private String code;
    private String password;
    private String comfirPassword;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setComfirPassword(String comfirPassword) {
        this.comfirPassword = comfirPassword;
    }

    /**
     * Registration returns token, memberId and mobile, but not the uid or channelName that
     * LoginModel carries.
     */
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
