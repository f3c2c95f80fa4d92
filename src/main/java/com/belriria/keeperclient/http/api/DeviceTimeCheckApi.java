/*
 * Describes a request with no fields to the device time check path; the reply carries one long
 * time value.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 设备时间检测接口
 */
public final class DeviceTimeCheckApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/deviceTimeCheck";
    }

    public static final class DeviceTimeCheckModel {

        /** 设备时间（毫秒），0 为未知 */
        private long time;

        public long getTime() {
            return time;
        }
    }
}
