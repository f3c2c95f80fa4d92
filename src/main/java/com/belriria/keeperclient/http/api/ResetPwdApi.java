/*
 * Resets a forgotten password. The caller fills in the mobile number, the verification code, the
 * code type and the new password twice. The request is never cached, and the reply type is empty.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestCache;
import com.hjq.http.model.CacheMode;

/**
 * 忘记密码后重置密码
 *   */
public final class ResetPwdApi implements IRequestApi, IRequestCache {

    private String mobile;
    private String code;
    private String codeType;
    private String password;
    /**
     * Confirmation copy of the password; nothing in this class checks that it matches password.
     */
    private String comfirPassword;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setComfirPassword(String comfirPassword) {
        this.comfirPassword = comfirPassword;
    }

    /**
     * NO_CACHE means each reset reaches the server instead of reusing a stored reply.
     */
    @Override
    public CacheMode getCacheMode() {
        return CacheMode.NO_CACHE;
    }

    /**
     * A zero cache lifetime, consistent with NO_CACHE.
     */
    @Override
    public long getCacheTime() {
        return 0;
    }

    @Override
    public String getApi() {
        return "api/healthcare/resetPwd";
    }

    public static final class ResetPwdModel {
    }
}
