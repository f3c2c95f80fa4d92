/*
 * Describes the request that reports the app's active or background state for one device serial
 * number.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 设置APP活跃状态（是否后台）接口
 */
public final class AppLoginStatusApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/setAppLoginStatus";
    }

    /** 设备序列号 */
    private String sn;
    /** 状态，退出登录时为 "no" */
    private String type;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The reply type has no fields, so no values from the reply are kept.
     */
    public static final class AppLoginStatusModel {}
}
