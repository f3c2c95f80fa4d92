/*
 * Request to remove a family member. The caller sets the member id, which goes form-encoded to the
 * remove endpoint, and the reply type has no fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * 删除家庭成员
 */
public final class RemoveFamilyMemberApi implements IRequestApi,IRequestType {

    /**
     * Stays 0 if setFamilyMemberId is never called.
     */
    private int familyMemberId;

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public void setFamilyMemberId(int familyMemberId) {
        this.familyMemberId = familyMemberId;
    }

    @Override
    public String getApi() {
        return "api/health/removeFamilyMember";
    }

    public static final class RemoveFamilyMemberModel {
    }
}
