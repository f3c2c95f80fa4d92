/*
 * Describes a request to the guardian-code path. setInvitCode fills its single string parameter,
 * and the empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 监护人邀请码接口
 */
public final class GuarderInviteCodeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/guarderCode";
    }

    private String invitCode;

    public void setInvitCode(String invitCode) {
        this.invitCode = invitCode;
    }

    public static final class GuarderInviteCodeModel {}
}
