/*
 * Asks the server to send an SMS verification code to a mobile number, with type passed along as
 * the caller sets it. Caching is off, so each call makes a fresh request.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestCache;
import com.hjq.http.model.CacheMode;

/**
 * 发送短信验证码
 *   */
public final class SendCodeApi  implements IRequestApi , IRequestCache{

    private String userMobile;
    private String type;

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public CacheMode getCacheMode() {
        return CacheMode.NO_CACHE;
    }

    /**
     * A zero cache lifetime, matching NO_CACHE.
     */
    @Override
    public long getCacheTime() {
        return 0;
    }

    @Override
    public String getApi() {
        return "api/healthcare/sendCode";
    }

    public final static class SendCodeModel{
    }
}
