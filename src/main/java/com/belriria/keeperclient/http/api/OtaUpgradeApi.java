/*
 * Asks for the newest firmware for one device, which is identified by the value passed to setSn.
 * The reply returns the version, the description and the size, all as text.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 查询设备固件最新版本接口
 */
public final class OtaUpgradeApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/appCheckUpdateDevice";
    }

    /** 设备序列号 */
    private String sn;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public static final class OtaUpgradeModel {

        private String version;
        private String introduce;
        /**
         * Size is a String; parse it before comparing or adding.
         */
        private String size;

        public String getVersion() {
            return version;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getSize() {
            return size;
        }
    }
}
