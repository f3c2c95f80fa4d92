/*
 * Describes the SMS code check: getApi returns its relative path, and the phone number, the
 * entered code and a code type string are held in fields set by setters; none of them is validated
 * here.
 */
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

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public static final class VerifyModel {}
}
