/*
 * Polls whether a device has finished connecting and binding. The reply gives a bind flag and, as
 * its field note states, the mobile that already holds the device.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 查询设备是否联网（绑定）成功接口
 */
public final class NetSuccessApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/isNetSuccess";
    }

    public static final class NetSuccessModel {

        private boolean hasBind;
        /** 非空时表示设备已被该手机号绑定 */
        private String mobile;

        public boolean isHasBind() {
            return hasBind;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
