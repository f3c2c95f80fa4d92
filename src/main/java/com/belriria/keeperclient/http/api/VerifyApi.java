package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 校验短信验证码接口
 */
public final class VerifyApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/verify";
    }

    private String mobile;
    private String code;
    private String codeType;

    public VerifyApi setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public VerifyApi setCode(String code) {
        this.code = code;
        return this;
    }

    public VerifyApi setCodeType(String codeType) {
        this.codeType = codeType;
        return this;
    }

    public static final class VerifyModel {}
}
