/*
 * Describes a request to the cancel-binding path. setId supplies the int device id, which stays 0
 * if never set, and the empty model maps no response fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

/**
 * desc   : 取消绑定设备接口
 */
public final class CancelBindDeviceApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/healthcare/cancelBindDevice";
    }

    /** 设备id    */
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    public static final class CancelBindDeviceModel {}
}
