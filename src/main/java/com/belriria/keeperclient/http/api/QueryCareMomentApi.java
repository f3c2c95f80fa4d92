/*
 * Builds a filtered, paged query for care-moment records and parses the reply into a status code,
 * a message and a list of entries. The filters are a start-time range, a title and a type. Paging
 * uses pageNum and pageSize, and all of these values are sent as text. Each entry has setters as
 * well as getters, so it can be changed or built after parsing, unlike the other nested reply
 * models here.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * desc   : 获取护理动作（护理瞬间）列表接口
 */
public final class QueryCareMomentApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/queryCareMomentList";
    }

    /**
     * Both ends of the start-time range are plain text, and nothing here checks that the begin
     * value comes before the end value.
     */
    private String beginStartTime;
    private String endStartTime;
    /**
     * Passed as text, so a page size of ten is set as "10".
     */
    private String pageNum;
    private String pageSize;
    /**
     * Stays null unless setTitle runs.
     */
    private String title;
    /** allday、someone、nightgetup、call、signsexception */
    private String type;

    public void setBeginStartTime(String beginStartTime) {
        this.beginStartTime = beginStartTime;
    }

    public void setEndStartTime(String endStartTime) {
        this.endStartTime = endStartTime;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static final class QueryCareMomentModel {

        /** 200 为成功 */
        private int code;
        private String message;
        /**
         * Null when the reply omits data; check the code before reading it.
         */
        private List<DataBeanModel> data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<DataBeanModel> getData() {
            return data;
        }

        public static final class DataBeanModel {

            /**
             * A primitive int that reads 0 when absent, which cannot be told apart from a real id
             * of 0.
             */
            private int id;
            private String title;
            private String type;
            /**
             * Text, not a number, so compare it as a string.
             */
            private String dangerousLevel;
            private String updateTime;
            /** 截图地址 */
            private String img;
            /** yyyy-MM-dd HH:mm:ss */
            private String startTime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getDangerousLevel() {
                return dangerousLevel;
            }

            public void setDangerousLevel(String dangerousLevel) {
                this.dangerousLevel = dangerousLevel;
            }

            public String getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(String updateTime) {
                this.updateTime = updateTime;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }
        }
    }
}
