/*
 * Client-side grouping of sleep entries for display: a month heading over a list of day entries.
 * Each day carries its day text, time text, sleep length and a checked flag for selection.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import java.util.List;

public final class QuerySleepLogModel {
    private String monthTitle;
    private List<QuerySleepLogChildModel> childModelList;

    /** 月级 */
    public String getMonthTitle() {
        // The "月" suffix is added only when a title is set, so "3" gives "3月". A null or empty
        // title gives "", so no heading text shows.
        return TextUtils.isEmpty(monthTitle)?"":monthTitle+"月";
    }

    public void setMonthTitle(String monthTitle) {
        this.monthTitle = monthTitle;
    }

    /** 天级 */
    public List<QuerySleepLogChildModel> getChildModelList() {
        return childModelList;
    }

    public void setChildModelList(List<QuerySleepLogChildModel> childModelList) {
        this.childModelList = childModelList;
    }

    public static final  class QuerySleepLogChildModel{
        private String day;
        private String time;
        private int longSleepTime;
        /**
         * Defaults to false until setChecked is called.
         */
        private boolean checked;

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public int getLongSleepTime() {
            return longSleepTime;
        }

        public void setLongSleepTime(int longSleepTime) {
            this.longSleepTime = longSleepTime;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

}
