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
    private int score;
    private String remark1;
    private String remark2;

    public UploadSleepLogScoreApi setId(int id) {
        this.id = id;
        return this;
    }

    public UploadSleepLogScoreApi setScore(int score) {
        this.score = score;
        return this;
    }

    public UploadSleepLogScoreApi setRemark1(String remark1) {
        this.remark1 = remark1;
        return this;
    }

    public UploadSleepLogScoreApi setRemark2(String remark2) {
        this.remark2 = remark2;
        return this;
    }

    public static final class UploadSleepLogScoreModel {}
}
