/*
 * Describes the sleep-log trend request and the shape of its reply. The outer class gives the HTTP
 * layer the endpoint path and form encoding, and declares no fields, so it adds no parameters of
 * its own. The reply is parsed into QuerySleepLogModel, which holds a status code, a message and a
 * list of DataBeanModel records, one per logged night. Getters for the clock times, efficiency,
 * score and the two extra remarks replace null or empty values with display placeholders, so
 * callers can show them without null checks.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

import java.util.List;

/**
 * 睡眠质量趋势接口
 *   */
public final class QuerySleepLogApi implements IRequestApi,IRequestType {

    /**
     * Parameters go form-encoded rather than as a JSON body.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    /**
     * Relative path, joined to the host configured elsewhere, since this class does not override
     * getHost the way SingleSimOrderProductApi does.
     */
    @Override
    public String getApi() {
        return "api/healthcare/querySleepLog";
    }

    /**
     * Reply envelope: code and message carry the server's status and data holds the records. If
     * the reply has no data field, data stays null, and nothing here substitutes an empty list, so
     * callers check it before iterating.
     */
    public static final class QuerySleepLogModel {

        private int code;
        private String message;
        private List<DataBeanModel> data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<DataBeanModel> getData() {
            return data;
        }

        public void setData(List<DataBeanModel> data) {
            this.data = data;
        }

        /**
         * One night's record. Durations and counts are ints that stay 0 when absent from the
         * reply. Times and text are strings whose getters may supply placeholders.
         */
        public static final class DataBeanModel {
            /**
             * remark : 备注
             * id : 主键
             * sn : 设备序列号
             * lyingBedTime : 上床时间
             * tosleepTime : 开始入睡时间
             * outbeaTime : 起床时间
             * longShallowSleeptime : 浅睡时长
             * longDeepSleeptime : 深睡时长
             * longEyeMovementtime : 快速眼动时长
             * nightAwakeNum : 夜醒次数
             * toiletNum : 去厕所次数
             * drainageNum : 排尿次数
             * sleepEfficiency : 睡眠效率
             * score : 评分
             * status : 状况
             */

            private String createTime;
            private String updateTime;
            private String remark;
            private int id;
            private String sn;
            private String lyingBedTime;
            private String tosleepTime;
            private String outbeaTime;
            private int longtime;
            private int longShallowSleeptime;
            private int longDeepSleeptime;
            private int longEyeMovementtime;
            private int nightAwakeNum;
            private int toiletNum;
            private int drainageNum;
            /**
             * longSleeptime and totalLongSleeptime are kept exactly as the server sends them;
             * nothing in this class derives or checks them against the other durations.
             */
            private int longSleeptime;
            private int totalLongSleeptime;
            private String sleepEfficiency;
            private String score;
            private String status;
            private String remark1;
            private String remark2;

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getSn() {
                return sn;
            }

            public void setSn(String sn) {
                this.sn = sn;
            }

            /**
             * TextUtils.isEmpty is true for both null and "", so either case returns "0". A record
             * without a bed time therefore reads as "0" rather than null.
             */
            public String getLyingBedTime() {
                return TextUtils.isEmpty(lyingBedTime)?"0":lyingBedTime;
            }

            public void setLyingBedTime(String lyingBedTime) {
                this.lyingBedTime = lyingBedTime;
            }

            /**
             * Same "0" fallback as the bed time.
             */
            public String getTosleepTime() {
                return TextUtils.isEmpty(tosleepTime)?"0":tosleepTime;
            }

            public void setTosleepTime(String tosleepTime) {
                this.tosleepTime = tosleepTime;
            }

            /**
             * Same "0" fallback for the rise time.
             */
            public String getOutbeaTime() {
                return TextUtils.isEmpty(outbeaTime)?"0":outbeaTime;
            }

            public void setOutbeaTime(String outbeaTime) {
                this.outbeaTime = outbeaTime;
            }

            public int getLongtime() {
                return longtime;
            }

            public void setLongtime(int longtime) {
                this.longtime = longtime;
            }

            public int getLongShallowSleeptime() {
                return longShallowSleeptime;
            }

            public void setLongShallowSleeptime(int longShallowSleeptime) {
                this.longShallowSleeptime = longShallowSleeptime;
            }

            public int getLongDeepSleeptime() {
                return longDeepSleeptime;
            }

            public void setLongDeepSleeptime(int longDeepSleeptime) {
                this.longDeepSleeptime = longDeepSleeptime;
            }

            public int getLongEyeMovementtime() {
                return longEyeMovementtime;
            }

            public void setLongEyeMovementtime(int longEyeMovementtime) {
                this.longEyeMovementtime = longEyeMovementtime;
            }

            public int getNightAwakeNum() {
                return nightAwakeNum;
            }

            public void setNightAwakeNum(int nightAwakeNum) {
                this.nightAwakeNum = nightAwakeNum;
            }

            public int getToiletNum() {
                return toiletNum;
            }

            public void setToiletNum(int toiletNum) {
                this.toiletNum = toiletNum;
            }

            public int getDrainageNum() {
                return drainageNum;
            }

            public void setDrainageNum(int drainageNum) {
                this.drainageNum = drainageNum;
            }

            public int getLongSleeptime() {
                return longSleeptime;
            }

            public void setLongSleeptime(int longSleeptime) {
                this.longSleeptime = longSleeptime;
            }

            public int getTotalLongSleeptime() {
                return totalLongSleeptime;
            }

            public void setTotalLongSleeptime(int totalLongSleeptime) {
                this.totalLongSleeptime = totalLongSleeptime;
            }

            /**
             * Efficiency arrives as a string, and a null or empty value becomes "0".
             */
            public String getSleepEfficiency() {
                return TextUtils.isEmpty(sleepEfficiency)?"0":sleepEfficiency;
            }

            public void setSleepEfficiency(String sleepEfficiency) {
                this.sleepEfficiency = sleepEfficiency;
            }

            /**
             * Score falls back to "-" rather than "0", so a missing score shows as no value
             * instead of a zero score. Any numeric parsing of it must handle "-".
             */
            public String getScore() {
                return TextUtils.isEmpty(score)?"-":score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            /**
             * Unlike the day-detail record in QuerySleepQualityApi, status here has no fallback
             * and can return null.
             */
            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            /**
             * Both extra remarks fall back to "-" when null or empty, the same placeholder as the
             * score.
             */
            public String getRemark1() {
                return TextUtils.isEmpty(remark1)?"-":remark1;
            }

            public void setRemark1(String remark1) {
                this.remark1 = remark1;
            }

            /**
             * Same "-" fallback as remark1.
             */
            public String getRemark2() {
                return TextUtils.isEmpty(remark2)?"-":remark2;
            }

            public void setRemark2(String remark2) {
                this.remark2 = remark2;
            }

            // 固定返回 "1"
            public String calculateSleepEfficiency() {
                return "1";
            }
        }
    }
}
