/*
 * Asks whether the current account has a device bound; the reply gives a bind flag and the serial
 * number of that device.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 查询当前账号是否已绑定设备接口
 */
public final class HasBindDeviceApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/hasBindDevice";
    }

    public static final class HasBindDeviceModel {

        /** 已绑定设备的序列号 */
        private String sn;
        /**
         * A primitive, so it can never be null; check it before relying on sn.
         */
        private boolean hasBind;

        public String getSn() {
            return sn;
        }

        public boolean isHasBind() {
            return hasBind;
        }
    }
}
