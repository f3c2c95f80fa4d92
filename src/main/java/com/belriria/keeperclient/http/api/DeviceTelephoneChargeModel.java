/*
 * Holds one message in the phone-charge query or customer-service conversation. viewType decides
 * which side it belongs to, and messageType whether it is a query result or typed text. The
 * remaining fields hold the flow, call time, number and text.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 话费查询 / 智能客服的一条对话消息
 */
public final class DeviceTelephoneChargeModel {

    /** 0 客服一侧的消息，1 用户自己的消息 */
    private int viewType;
    /** 0 查询结果，1 用户发送的文字 */
    private int messageType;
    /** 剩余流量 */
    private String dateFlow;
    /** 剩余通话时长 */
    private String callDuration;
    private String phoneNumber;
    private String content;

    public int getViewType() {
        return viewType;
    }

    /**
     * The value is not checked: anything other than 0 or 1 is stored as given.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getDateFlow() {
        return dateFlow;
    }

    public void setDateFlow(String dateFlow) {
        this.dateFlow = dateFlow;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
