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
    private String startTime;
    private String endTime;

    public QueryBodyHeartRateApi setSignType(String signType) {
        this.signType = signType;
        return this;
    }

    public QueryBodyHeartRateApi setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public QueryBodyHeartRateApi setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public static final class QueryBodyHeartRateModel {

        /** 200 为成功 */
        private int code;
        private String message;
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
