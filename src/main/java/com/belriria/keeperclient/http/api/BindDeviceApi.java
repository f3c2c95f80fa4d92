/*
 * Describes the request that binds a device by its AP or SN identifier.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 绑定设备接口
 */
public final class BindDeviceApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/bindDevice";
    }

    /** 设备的 AP/SN */
    private String uuid;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Holds only the existing binder's mobile number; any other result must be read elsewhere.
     */
    public static final class BindDeviceModel {

        /** code 为 500002（设备已被绑定）时，已绑定者的手机号 */
        private String mobile;

        public String getMobile() {
            return mobile;
        }
    }
}
