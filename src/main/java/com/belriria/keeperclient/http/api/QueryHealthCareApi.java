/*
 * Reads the current care-log status: the overall condition, the care state, when it was updated
 * and how long it has lasted. All values are text, and no request fields are sent.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 护理日志（当前护理状态）接口
 */
public final class QueryHealthCareApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/appQueryCarelog";
    }

    public static final class QueryHealthCareModel {

        /** Good 为良好 */
        private String userstatus;
        private String updateTime;
        /** Seat、Leave、In caring、Sleeping、Away in night ... */
        private String carestatus;
        /** 持续分钟数 */
        private String longtime;

        public String getUserstatus() {
            return userstatus;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getCarestatus() {
            return carestatus;
        }

        /**
         * The minute count arrives as a String, e.g. "45", so parse it before doing any time
         * arithmetic.
         */
        public String getLongtime() {
            return longtime;
        }
    }
}
