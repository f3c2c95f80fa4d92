/*
 * Describes the password-reset request: getApi returns its relative path, and the old and new
 * passwords are held in fields set through setters, with no getters and no checks on either value.
 */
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

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public static final class UpdateLoginPasswordModel {}
}
