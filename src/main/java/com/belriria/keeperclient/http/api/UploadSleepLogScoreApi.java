/*
 * Describes the sleep-score upload: getApi returns its relative path, and the log id, the score
 * and two free-text remarks are held in fields set through setters.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 上报睡眠分数接口
 */
public final class UploadSleepLogScoreApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/uploadSleepLogScore";
    }

    /** 睡眠日志 id */
    private int id;
    /**
     * An int like id, so a score that is never set stays 0 rather than being absent.
     */
    private int score;
    private String remark1;
    private String remark2;

    public void setId(int id) {
        this.id = id;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public static final class UploadSleepLogScoreModel {}
}
