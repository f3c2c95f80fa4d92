/*
 * Immutable: the constructor fixes all four values, and they are only read after that.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 作息时间轴上的一格：时间点、间隔，以及今日与日常在该时刻的作息类型
 */
public final class TimetableLogModel {

    /** 时间点，如 08:00 */
    private String time;
    /** 到下一时间点的间隔 */
    private int interval;
    /** 今日作息类型，如 rest_sleep */
    private String day;
    /** 日常作息类型 */
    private String daily;

    public TimetableLogModel(String time, int interval, String day, String daily) {
        this.time = time;
        // Nothing here checks the interval, so zero or negative values pass through unchanged.
        this.interval = interval;
        this.day = day;
        this.daily = daily;
    }

    public String getTime() {
        return time;
    }

    public int getInterval() {
        return interval;
    }

    public String getDay() {
        return day;
    }

    public String getDaily() {
        return daily;
    }
}
