/*
 * Requests one page of messages, optionally filtered by type, and parses the reply into a list of
 * entries that each hold a time, a type and a text. Paging values are Strings, so callers pass
 * numbers as text, e.g. "20" for the page size.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

import java.util.List;

/**
 * desc   : 消息列表接口
 */
public final class NurseLogMessageApi implements IRequestApi {

    @Override
    public String getApi() {
        return "fans/message/messageList";
    }

    /** push_notice、danger_notice 或空（全部） */
    private String messageType;
    /**
     * Both paging fields are text; nothing here checks that they are numeric or positive.
     */
    private String pageNum;
    private String pageSize;

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setPageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public static final class NurseLogMessageModel {

        /**
         * Holds null, not an empty list, when the reply has no messageList, so guard it before
         * looping.
         */
        private List<MessageListModel> messageList;

        public List<MessageListModel> getMessageList() {
            return messageList;
        }

        public static final class MessageListModel {

            private String updateTime;
            private String messageType;
            private String messageContent;

            public String getUpdateTime() {
                return updateTime;
            }

            public String getMessageType() {
                return messageType;
            }

            public String getMessageContent() {
                return messageContent;
            }
        }
    }
}
