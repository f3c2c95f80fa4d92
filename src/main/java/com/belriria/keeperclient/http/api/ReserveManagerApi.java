/*
 * Asks for a phone appointment with the account manager for one family member. The member id is
 * set before sending and goes form-encoded, and the empty reply type carries no data.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * 客户经理电话预约接口
 *   */
public final class ReserveManagerApi implements IRequestApi,IRequestType{

    public void setFamilyMemberId(int familyMemberId) {
        this.familyMemberId = familyMemberId;
    }

    private int familyMemberId;

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        return "api/health/reserveManage";
    }

    public static final class ReserveManagerModel {
    }
}
