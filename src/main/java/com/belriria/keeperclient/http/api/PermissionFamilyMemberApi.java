/*
 * Describes a form-body request to the family-member permission path, with an int member id and a
 * permission string. The empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * desc   : 家庭成员权限接口
 */
public final class PermissionFamilyMemberApi implements IRequestApi, IRequestType {

    @Override
    public String getApi() {
        return "api/health/permissionFamilyMember";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    /**
     * Stays 0 if setFamilyMemberId is never called.
     */
    private int familyMemberId;
    private String permission;

    public void setFamilyMemberId(int familyMemberId) {
        this.familyMemberId = familyMemberId;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public static final class PermissionFamilyMemberModel {}
}
