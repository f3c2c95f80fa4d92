/*
 * Describes the request for one selected day's detailed sleep quality and the shape of its reply.
 * The outer class supplies the endpoint path and form encoding. The reply's data is a single
 * DataBeanModel rather than a list. Every duration and count here arrives as a string, and most
 * getters turn null or empty into "0" so the arithmetic helpers can parse them. getTotalSleepTime
 * adds the awake, light, deep and rapid-eye-movement durations as BigDecimal, and each of the four
 * rate methods divides one of those durations by that total, giving a share rounded to two decimal
 * places.
 */
package com.belriria.keeperclient.http.api;

import android.text.TextUtils;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 查询选中 天 睡眠质量详细数据
 *   */
public final class QuerySleepQualityApi implements IRequestApi,IRequestType {

    /**
     * Parameters go form-encoded.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        return "api/healthcare/queryIndexSleepLog";
    }

    /**
     * Reply envelope. data stays null if the reply has no data field, so callers check it before
     * reading times or rates.
     */
    public static final class QuerySleepQualityModel {

        private int code;
        private String message;
        private DataBeanModel data;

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

        public DataBeanModel getData() {
            return data;
        }

        public void setData(DataBeanModel data) {
            this.data = data;
        }

        /**
         * Detail for one day. Numbers are kept as strings, so parsing happens only in the helper
         * methods at the end, and only through the defaulting getters.
         */
        public static final class DataBeanModel {
            /**
             * lyingBedTime : 上床时间
             * tosleepTime : 开始入睡时间
             * outbeaTime : 起床时间
             * longtime : 清醒时长
             * longShallowSleeptime : 浅睡时长
             * longDeepSleeptime : 深睡时长
             * longEyeMovementtime : 快速眼动时长
             * nightAwakeNum : 夜醒次数
             * toiletNum : 如厕次数
             * drainageNum : 排尿次数
             * sleepEfficiency : 睡眠效率
             * score : 分数
             * status : 状态
             */

            private String searchValue;
            private String createBy;
            private String createTime;
            private String updateBy;
            private String updateTime;
            private String remark;
            private int id;
            private String sn;
            private String lyingBedTime;
            private String tosleepTime;
            private String outbeaTime;
            private String longtime;
            private String longShallowSleeptime;
            private String longDeepSleeptime;
            private String longEyeMovementtime;
            private String nightAwakeNum;
            private String toiletNum;
            private String drainageNum;
            private String longSleeptime;
            private String totalLongSleeptime;
            private String sleepEfficiency;
            private String score;
            private String status;
            private String remark1;
            private String remark2;

            public String getSearchValue() {
                return searchValue;
            }

            public void setSearchValue(String searchValue) {
                this.searchValue = searchValue;
            }

            public String getCreateBy() {
                return createBy;
            }

            public void setCreateBy(String createBy) {
                this.createBy = createBy;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getUpdateBy() {
                return updateBy;
            }

            public void setUpdateBy(String updateBy) {
                this.updateBy = updateBy;
            }

            public String getUpdateTime() {
                // A missing update time shows as "--", unlike the "0" used for the clock times and
                // durations.
                return TextUtils.isEmpty(updateTime)? "--" : updateTime;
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

            public String getLyingBedTime() {
                // Bed, sleep-start and rise times all fall back to "0" when null or empty.
                return TextUtils.isEmpty(lyingBedTime)?"0":lyingBedTime;
            }

            public void setLyingBedTime(String lyingBedTime) {
                this.lyingBedTime = lyingBedTime;
            }

            public String getTosleepTime() {
                return TextUtils.isEmpty(tosleepTime)?"0":tosleepTime;
            }

            public void setTosleepTime(String tosleepTime) {
                this.tosleepTime = tosleepTime;
            }

            public String getOutbeaTime() {
                return TextUtils.isEmpty(outbeaTime)?"0":outbeaTime;
            }

            public void setOutbeaTime(String outbeaTime) {
                this.outbeaTime = outbeaTime;
            }

            public String getLongtime() {
                // The four duration getters default to "0", and getTotalSleepTime and the rate
                // methods depend on that. Passing null to new BigDecimal throws
                // NullPointerException, while "0" parses.
                return TextUtils.isEmpty(longtime)?"0":longtime;
            }

            public void setLongtime(String longtime) {
                this.longtime = longtime;
            }

            public String getLongShallowSleeptime() {
                return TextUtils.isEmpty(longShallowSleeptime)?"0":longShallowSleeptime;
            }

            public void setLongShallowSleeptime(String longShallowSleeptime) {
                this.longShallowSleeptime = longShallowSleeptime;
            }

            public String getLongDeepSleeptime() {
                return TextUtils.isEmpty(longDeepSleeptime)?"0":longDeepSleeptime;
            }

            public void setLongDeepSleeptime(String longDeepSleeptime) {
                this.longDeepSleeptime = longDeepSleeptime;
            }

            public String getLongEyeMovementtime() {
                return TextUtils.isEmpty(longEyeMovementtime)?"0":longEyeMovementtime;
            }

            public void setLongEyeMovementtime(String longEyeMovementtime) {
                this.longEyeMovementtime = longEyeMovementtime;
            }

            public String getNightAwakeNum() {
                return TextUtils.isEmpty(nightAwakeNum)?"0":nightAwakeNum;
            }

            public void setNightAwakeNum(String nightAwakeNum) {
                this.nightAwakeNum = nightAwakeNum;
            }

            public String getToiletNum() {
                return TextUtils.isEmpty(toiletNum)?"0":toiletNum;
            }

            public void setToiletNum(String toiletNum) {
                this.toiletNum = toiletNum;
            }

            public String getDrainageNum() {
                // Unlike the other counts, the urination count has no fallback and may return
                // null.
                return drainageNum;
            }

            public void setDrainageNum(String drainageNum) {
                this.drainageNum = drainageNum;
            }

            public String getLongSleeptime() {
                // longSleeptime and totalLongSleeptime are not used by getTotalSleepTime, which
                // sums its own four durations instead.
                return TextUtils.isEmpty(longSleeptime)?"0":longSleeptime;
            }

            public void setLongSleeptime(String longSleeptime) {
                this.longSleeptime = longSleeptime;
            }

            public String getTotalLongSleeptime() {
                return TextUtils.isEmpty(totalLongSleeptime)?"0":totalLongSleeptime;
            }

            public void setTotalLongSleeptime(String totalLongSleeptime) {
                this.totalLongSleeptime = totalLongSleeptime;
            }

            public String getSleepEfficiency() {
                return TextUtils.isEmpty(sleepEfficiency)?"0":sleepEfficiency;
            }

            public void setSleepEfficiency(String sleepEfficiency) {
                this.sleepEfficiency = sleepEfficiency;
            }

            public String getScore() {
                // Score falls back to "-", a non-numeric placeholder, so any numeric use of it
                // must handle that value.
                return TextUtils.isEmpty(score)?"-":score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getStatus() {
                // Status falls back to "0", whereas the list record in QuerySleepLogApi returns a
                // null status as is.
                return TextUtils.isEmpty(status)?"0":status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getRemark1() {
                // The remarks have no fallback here and can return null, unlike the "-"
                // placeholder in the list record.
                return remark1;
            }

            public void setRemark1(String remark1) {
                this.remark1 = remark1;
            }

            public String getRemark2() {
                return remark2;
            }

            public void setRemark2(String remark2) {
                this.remark2 = remark2;
            }


            /** 各时长之和 */
            public BigDecimal getTotalSleepTime(){
                // Reads through the getters, so a missing duration counts as 0. Each non-empty
                // string must be a decimal number, or new BigDecimal throws NumberFormatException.
                // Example: awake "30", light "200", deep "100" and REM "70" sum to 400.
                String longtime = getLongtime();
                String longShallowSleeptime = getLongShallowSleeptime();
                String longDeepSleeptime = getLongDeepSleeptime();
                String longEyeMovementtime = getLongEyeMovementtime();
                // BigDecimal addition is exact and keeps the larger scale of its terms, so "1.5"
                // plus "2" gives 3.5.
                return new BigDecimal(longtime).add(new BigDecimal(longShallowSleeptime)).add(new BigDecimal(longDeepSleeptime)).add(new BigDecimal(longEyeMovementtime));
            }

            /** 清醒 */
            public float getLongSleepTimeRate(){
                // Awake share: awake time divided by the total, to two places with half-up
                // rounding, then converted to float. With the example above, 30/400 = 0.075 rounds
                // to 0.08. The total is recomputed on every call. If all four durations are
                // missing or zero, the total is zero and divide throws ArithmeticException.
                return new BigDecimal(getLongtime()).divide(getTotalSleepTime(),2,RoundingMode.HALF_UP).floatValue();
            }
            /** 浅睡 */
            public float getLongShallowSleepTimeRate(){
                // Light-sleep share: 200/400 = 0.50 in the example.
                return new BigDecimal(getLongShallowSleeptime()).divide(getTotalSleepTime(),2,RoundingMode.HALF_UP).floatValue();
            }
            /** 深睡 */
            public float getLongDeepSleepTimeRate(){
                // Deep-sleep share: 100/400 = 0.25. Each share is rounded on its own, so the four
                // need not add to exactly 1; the example gives 0.08 + 0.50 + 0.25 + 0.18 = 1.01.
                return new BigDecimal(getLongDeepSleeptime()).divide(getTotalSleepTime(),2,RoundingMode.HALF_UP).floatValue();
            }
            /** 快速眼动 */
            public float getLongEyeMovementTimeRate(){
                // REM share: 70/400 = 0.175, which rounds half-up to 0.18.
                return new BigDecimal(getLongEyeMovementtime()).divide(getTotalSleepTime(),2,RoundingMode.HALF_UP).floatValue();
            }
        }
    }
}
