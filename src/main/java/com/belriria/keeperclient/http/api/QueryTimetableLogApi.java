/*
 * Fetches two schedule lists, one for today and one for the usual routine. Each entry has a start
 * timestamp, an end timestamp, an update time and a schedule type. The lists are independent and
 * can differ in length, so code that pairs entries across them must not assume matching indices.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * desc   : 作息日志接口
 */
public final class QueryTimetableLogApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/queryTimetabLog";
    }

    public static final class QueryTimetableLogModel {

        /** 今日 */
        private List<TimetableLogBeanModel> dayTimetableLogs;
        /** 日常 */
        private List<TimetableLogBeanModel> dailyTimetableLogs;

        public List<TimetableLogBeanModel> getDayTimetableLogs() {
            return dayTimetableLogs;
        }

        public List<TimetableLogBeanModel> getDailyTimetableLogs() {
            return dailyTimetableLogs;
        }

        public static final class TimetableLogBeanModel {

            /**
             * Unlike starttime and endtime, updateTime has no stated format.
             */
            private String updateTime;
            /** yyyy-MM-dd HH:mm:ss */
            private String starttime;
            /** yyyy-MM-dd HH:mm:ss */
            private String endtime;
            /** rest_sleep、leave_activity、leave_room、semireclining_rest、night_leave_bed */
            private String timetabtype;

            public String getUpdateTime() {
                return updateTime;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            /**
             * Matched as text against the type names noted on the field, the same kind of value
             * that TimetableLogModel and LinkRestModel hold.
             */
            public String getTimetabtype() {
                return timetabtype;
            }
        }
    }
}
