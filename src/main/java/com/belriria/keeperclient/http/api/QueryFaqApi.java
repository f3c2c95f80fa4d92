/*
 * Looks up FAQ entries that match a title. The reply gives a status code and a list of entries,
 * and each entry exposes only its answer text.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * desc   : 常见问题接口
 */
public final class QueryFaqApi implements IRequestApi {

    @Override
    public String getApi() {
        return "faqApis/queryFaqList";
    }

    /** 问题 */
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public static final class QueryFaqModel {

        /** 200 为成功 */
        private int code;
        /**
         * Null if the reply omits data; since this is a list, one title can yield several answers.
         */
        private List<DataBeanModel> data;

        public int getCode() {
            return code;
        }

        public List<DataBeanModel> getData() {
            return data;
        }

        public static final class DataBeanModel {

            private String answer;

            public String getAnswer() {
                return answer;
            }
        }
    }
}
