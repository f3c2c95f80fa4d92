/*
 * Update request for a member's detail: getApi returns its path, and image and role are held
 * through setters; an unset one stays null, as nothing here checks them.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 更新成员信息接口（头像或角色）
 */
public final class UpdateMemberDetailApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/updateMemberDetail";
    }

    private String image;
    private String role;

    public void setImage(String image) {
        this.image = image;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
