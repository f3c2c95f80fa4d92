/*
 * Describes a request that brings a device online with a wifi password. Five setters fill the wifi
 * name, password, mobile, sn and an int type. The class does not implement IRequestType, so unlike
 * the form-body requests here it names no body type. The empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 通过wifi密码使设备联网接口
 */
public final class NetConnectedByPwdApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/netConnetedByPWD";
    }

    /** Wifi名称 */
    private String WName;
    /** Wifi密码 */
    private String WPwd;
    /** 手机号 */
    private String mobile;
    /** 设备序列号 */
    private String sn;
    private int type;

    public void setWName(String WName) {
        this.WName = WName;
    }

    public void setWPwd(String WPwd) {
        this.WPwd = WPwd;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static final class NetConnectedByPwdModel {}
}
