/*
 * Requests heart or breathing samples for a time window. The reply carries a status code, a
 * message and a list of samples, each an int value with its capture time. Set the type and both
 * bounds before sending, since the fields otherwise stay null.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * desc   : 查询心率/呼吸列表接口
 */
public final class QueryBodyHeartRateApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/listSignInfo";
    }

    /** heart 或 breathing */
    private String signType;
    /**
     * Both bounds are passed through as plain text; nothing here fixes or checks their format or
     * order.
     */
    private String startTime;
    private String endTime;

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public static final class QueryBodyHeartRateModel {

        /** 200 为成功 */
        private int code;
        private String message;
        /**
         * Null when the reply omits data, so check the code and then null before iterating.
         */
        private List<DataModel> data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<DataModel> getData() {
            return data;
        }

        public static final class DataModel {

            private int signValue;
            private String gatherTime;

            public int getSignValue() {
                return signValue;
            }

            public String getGatherTime() {
                return gatherTime;
            }
        }
    }
}
