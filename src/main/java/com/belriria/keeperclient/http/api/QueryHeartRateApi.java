/*
 * Requests the latest vital-sign values as a form body with one signType string. The response
 * binds to QueryHeartRateModel, which holds three RateModel entries for heart, breathing and heart
 * rate. Each RateModel carries ids, the sign type, a value string and a gather time, and its value
 * getter substitutes "0" when the value is empty.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * desc   : 查询心率接口
 */
public final class QueryHeartRateApi implements IRequestApi, IRequestType {

    @Override
    public String getApi() {
        return "api/healthcare/getLastSignInfo";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    private String signType;

    public void setSignType(String signType) {
        this.signType = signType;
    }

    /**
     * Each entry stays null until set, so callers must check it before calling its getters.
     */
    public static final class QueryHeartRateModel {

        /** 心跳 */
        private RateModel heart;
        /** 呼吸 */
        private RateModel breathing;
        /** 心率 */
        private RateModel heartRate;

        public RateModel getHeartRate() {
            return heartRate;
        }

        public void setHeartRate(RateModel heartRate) {
            this.heartRate = heartRate;
        }

        public RateModel getBreathing() {
            return breathing;
        }

        public void setBreathing(RateModel breathing) {
            this.breathing = breathing;
        }

        public RateModel getHeart() {
            return heart;
        }

        public void setHeart(RateModel heart) {
            this.heart = heart;
        }

        /**
         * One reading: the ids are ints, while the sign type, value and gather time stay strings
         * as received.
         */
        public static final class RateModel {

            private int id;
            private int deviceId;
            private String signType;
            private String signValue;
            private String gatherTime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(int deviceId) {
                this.deviceId = deviceId;
            }

            public String getSignType() {
                return signType;
            }

            public void setSignType(String signType) {
                this.signType = signType;
            }

            public String getSignValue() {
                // A null or empty value reads as "0", so display code always gets a number-like
                // string. A stored "72" comes back unchanged. A missing value cannot be told apart
                // from a real "0" through this getter.
                return TextUtils.isEmpty(signValue) ? "0" : signValue;
            }

            public void setSignValue(String signValue) {
                this.signValue = signValue;
            }

            public String getGatherTime() {
                return gatherTime;
            }

            public void setGatherTime(String gatherTime) {
                this.gatherTime = gatherTime;
            }
        }
    }
}
