/*
 * Describes a form-body request to the device-update path. setSn fills its single string
 * parameter, and the empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * desc   : 设备OTA升级
 */
public final class OtaDownloadApi implements IRequestApi, IRequestType {

    @Override
    public String getApi() {
        return "api/healthcare/updateDevice";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    private String sn;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public static final class OtaDownloadModel {}
}
