/*
 * Sends a type and up to three mobile numbers, each set separately, to the SOS contacts endpoint.
 * The class is marked deprecated, and its reply type is empty.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * 添加or修改sos联系人
 *   */
@Deprecated
public final class SosPeopleApi implements IRequestApi {
    public void setType(String type) {
        this.type = type;
    }

    public void setOneMobile(String oneMobile) {
        this.oneMobile = oneMobile;
    }

    public void setTwoMobile(String twoMobile) {
        this.twoMobile = twoMobile;
    }

    public void setThreeMobile(String threeMobile) {
        this.threeMobile = threeMobile;
    }

    /**
     * Any number whose setter is not called stays null.
     */
    private String type;
    private String oneMobile;
    private String twoMobile;
    private String threeMobile;

    @Override
    public String getApi() {
        return "api/healthcare/sosPeople";
    }

    public final static class SosPeopleModel{
    }
}
