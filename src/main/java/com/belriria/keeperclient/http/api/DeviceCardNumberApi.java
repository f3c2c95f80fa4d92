/*
 * Describes a form-body request to the voice white-list path. It declares no fields of its own to
 * send as parameters, and the empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * desc   : 配置设备卡号
 */
public final class DeviceCardNumberApi implements IRequestApi, IRequestType {

    @Override
    public String getApi() {
        return "api/v1/setMemberVoiceWhiteList";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    public static final class DeviceCardNumberModel {}
}
