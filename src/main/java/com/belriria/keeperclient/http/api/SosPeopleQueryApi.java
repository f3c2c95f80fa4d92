/*
 * Describes a request to the relative path "api/healthcare/sosPeopleQuery" through EasyHttp's
 * IRequestApi, plus a nested model of string fields with getters and setters. The request class
 * declares no fields of its own, so only its path identifies the call. Several model getters
 * replace a null or empty value with a fixed default, so callers get a usable string without
 * checking for null.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import com.hjq.http.config.IRequestApi;

/**
 * 守护通查找设备的联系人和版本信息
 */
public final class SosPeopleQueryApi implements IRequestApi {

    @Override
    public String getApi() {
        // A relative path with no host or scheme.
        return "api/healthcare/sosPeopleQuery";
    }

    /**
     * Every field is a String, including values that look numeric such as size, turnRemind and
     * leaveBed, so any parsing to numbers is left to the caller.
     */
    public static final class SosPeopleQueryModel{
        private String sn;
        private String oneMobile;
        private String twoMobile;
        private String threeMobile;
        private String deviceVersion;
        private String updateStatus;
        private String wifiName;
        private String turnRemind;
        private String breathMonitor;
        private String leaveBed;
        private String size;

        public String getSn() {
            // Returned as stored and may be null, unlike the phone-number getters below.
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getOneMobile() {
            // TextUtils.isEmpty treats null and "" alike, so both give "": a missing first number
            // reads the same as an empty one.
            return TextUtils.isEmpty(oneMobile)?"":oneMobile;
        }

        public void setOneMobile(String oneMobile) {
            this.oneMobile = oneMobile;
        }

        public String getTwoMobile() {
            return TextUtils.isEmpty(twoMobile)?"":twoMobile;
        }

        public void setTwoMobile(String twoMobile) {
            this.twoMobile = twoMobile;
        }

        public String getThreeMobile() {
            return TextUtils.isEmpty(threeMobile)?"":threeMobile;
        }

        public void setThreeMobile(String threeMobile) {
            this.threeMobile = threeMobile;
        }

        public String getDeviceVersion() {
            // Falls back to "1.0.0" when no version is stored, so callers always get some version
            // string.
            return TextUtils.isEmpty(deviceVersion)?"1.0.0":deviceVersion;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public String getUpdateStatus() {
            // Returned as stored and may be null.
            return updateStatus;
        }

        public void setUpdateStatus(String updateStatus) {
            this.updateStatus = updateStatus;
        }

        public String getWifiName() {
            return wifiName;
        }

        public void setWifiName(String wifiName) {
            this.wifiName = wifiName;
        }

        public String getTurnRemind() {
            // Falls back to "30" when empty; SosQueryDeviceMobileModel uses the same default in
            // getRollovertime.
            return TextUtils.isEmpty(turnRemind)?"30":turnRemind;
        }

        public void setTurnRemind(String turnRemind) {
            this.turnRemind = turnRemind;
        }

        public String getBreathMonitor() {
            return breathMonitor;
        }

        public void setBreathMonitor(String breathMonitor) {
            this.breathMonitor = breathMonitor;
        }

        public String getLeaveBed() {
            // Same "30" fallback as getTurnRemind, matching getFrombedtime in
            // SosQueryDeviceMobileModel.
            return TextUtils.isEmpty(leaveBed)?"30":leaveBed;
        }

        public void setLeaveBed(String leaveBed) {
            this.leaveBed = leaveBed;
        }

        public String getSize() {
            // Null or "" gives "0", so a caller parsing this as a number gets 0 rather than an
            // exception from a null string.
            return TextUtils.isEmpty(size)?"0":size;
        }

        public void setSize(String size) {
            this.size = size;
        }
    }
}
