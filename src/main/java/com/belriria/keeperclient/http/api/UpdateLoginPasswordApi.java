package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 修改登录密码接口
 */
public final class UpdateLoginPasswordApi implements IRequestApi {

    @Override
    public String getApi() {
        return "member/password/reset";
    }

    private String oldPassword;
    private String newPassword;

    public UpdateLoginPasswordApi setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
        return this;
    }

    public UpdateLoginPasswordApi setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public static final class UpdateLoginPasswordModel {}
}
