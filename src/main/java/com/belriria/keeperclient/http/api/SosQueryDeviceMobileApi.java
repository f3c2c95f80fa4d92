/*
 * Describes a form-encoded EasyHttp request to "api/healthcare/appQueryDeviceInfo", plus a nested
 * model whose fields mirror the settings that SosUpdateDeviceMobileApi sends: three phone numbers,
 * two time values, a SIM number, an SD capacity and an apnea switch. The model adds status and
 * reading fields: network status, care status, angle and day and night average heart values.
 * Getters for the numbers and statuses turn null or empty into "", and the time and capacity
 * getters supply default strings. The request itself declares no fields, so it carries only its
 * path.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * 守护通 查设备状态接口
 */
public final class SosQueryDeviceMobileApi implements IRequestApi, IRequestType {

    @Override
    public BodyType getBodyType() {
        // FORM makes EasyHttp send parameters as form fields instead of a JSON body.
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        return "api/healthcare/appQueryDeviceInfo";
    }


    /**
     * Field names are all lowercase except dayAvgHeart and nightAvgHeart.
     */
    public static final class SosQueryDeviceMobileModel{
        private String onemobile;
        private String twomobile;
        private String threemobile;
        private String rollovertime;
        private String frombedtime;
        private String simphone;
        private String sdcapacity;
        private String networkstatus;
        private String carestatus;
        /**
         * A primitive boolean, so it reads false whenever it is never set.
         */
        private boolean apneaswitch;
        private String angle;
        private String dayAvgHeart;
        private String nightAvgHeart;


        public String getOnemobile() {
            return TextUtils.isEmpty(onemobile)?"":onemobile;
        }

        public void setOnemobile(String onemobile) {
            this.onemobile = onemobile;
        }

        public String getTwomobile() {
            return TextUtils.isEmpty(twomobile)?"":twomobile;
        }

        public void setTwomobile(String twomobile) {
            this.twomobile = twomobile;
        }

        public String getThreemobile() {
            return TextUtils.isEmpty(threemobile)?"":threemobile;
        }

        public void setThreemobile(String threemobile) {
            this.threemobile = threemobile;
        }

        public String getRollovertime() {
            // Defaults to "30" when empty; getFrombedtime below uses the same fallback.
            return TextUtils.isEmpty(rollovertime)?"30":rollovertime;
        }

        public void setRollovertime(String rollovertime) {
            this.rollovertime = rollovertime;
        }

        public String getFrombedtime() {
            return TextUtils.isEmpty(frombedtime)?"30":frombedtime;
        }

        public void setFrombedtime(String frombedtime) {
            this.frombedtime = frombedtime;
        }

        public boolean isApneaswitch() {
            return apneaswitch;
        }

        public void setApneaswitch(boolean apneaswitch) {
            this.apneaswitch = apneaswitch;
        }

        public String getSimphone() {
            return TextUtils.isEmpty(simphone)?"":simphone;
        }

        public void setSimphone(String simphone) {
            this.simphone = simphone;
        }

        public String getSdcapacity() {
            // Defaults to "0", so the capacity is always a numeric-looking string.
            return TextUtils.isEmpty(sdcapacity)?"0":sdcapacity;
        }

        public void setSdcapacity(String sdcapacity) {
            this.sdcapacity = sdcapacity;
        }

        public String getNetworkstatus() {
            // Null or "" both become "".
            return TextUtils.isEmpty(networkstatus)?"":networkstatus;
        }

        public void setNetworkstatus(String networkstatus) {
            this.networkstatus = networkstatus;
        }

        public String getCarestatus() {
            return TextUtils.isEmpty(carestatus)?"":carestatus;
        }

        public void setCarestatus(String carestatus) {
            this.carestatus = carestatus;
        }

        public String getAngle() {
            // Returned as stored and may be null; the same holds for the two heart-value getters
            // below.
            return angle;
        }

        public void setAngle(String angle) {
            this.angle = angle;
        }

        public String getDayAvgHeart() {
            return dayAvgHeart;
        }

        public void setDayAvgHeart(String dayAvgHeart) {
            this.dayAvgHeart = dayAvgHeart;
        }

        public String getNightAvgHeart() {
            return nightAvgHeart;
        }

        public void setNightAvgHeart(String nightAvgHeart) {
            this.nightAvgHeart = nightAvgHeart;
        }
    }

}
