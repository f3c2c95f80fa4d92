/*
 * Mutable holder for one drawn link: start and end points as floats, two integer widths and the
 * schedule type. Each value is set and read through plain accessors with no checks.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 作息分析中连接今日与日常两段作息的连线
 */
public final class LinkRestModel {

    /**
     * Fields hold zero or null until their setters run, and nothing ties start to end, so set all
     * four points before reading any.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * The two widths are independent and neither setter checks for zero or negative values.
     */
    private int todayWidth;
    private int dailyWidth;
    /** 作息类型，如 rest_sleep */
    private String type;

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getEndX() {
        return endX;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public float getEndY() {
        return endY;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public int getTodayWidth() {
        return todayWidth;
    }

    public void setTodayWidth(int todayWidth) {
        this.todayWidth = todayWidth;
    }

    public int getDailyWidth() {
        return dailyWidth;
    }

    public void setDailyWidth(int dailyWidth) {
        this.dailyWidth = dailyWidth;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
