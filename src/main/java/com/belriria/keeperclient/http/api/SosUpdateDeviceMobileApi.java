/*
 * Describes a form-encoded EasyHttp request to "api/healthcare/appUpdateDeviceInfo". Callers fill
 * it through setters only, and its fields hold the device serial plus the same settings that
 * SosQueryDeviceMobileModel reports. The nested model is empty, so a caller reads nothing from the
 * reply beyond whatever the library itself reports.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.model.BodyType;

/**
 * 守护通 更新设备状态接口
 */
public final class SosUpdateDeviceMobileApi implements IRequestApi, IRequestType {

    @Override
    public BodyType getBodyType() {
        return BodyType.FORM;
    }

    @Override
    public String getApi() {
        return "api/healthcare/appUpdateDeviceInfo";
    }

    /**
     * No getters exist; the values are only ever set on this request object.
     */
    private String sn;
    private String onemobile;
    private String twomobile;
    private String threemobile;
    private String rollovertime;
    private String frombedtime;
    private String simphone;
    private String sdcapacity;
    /**
     * A primitive, so the request holds false unless setApneaswitch(true) is called.
     */
    private boolean apneaswitch;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setOnemobile(String onemobile) {
        this.onemobile = onemobile;
    }

    public void setTwomobile(String twomobile) {
        this.twomobile = twomobile;
    }

    public void setThreemobile(String threemobile) {
        this.threemobile = threemobile;
    }

    public void setRollovertime(String rollovertime) {
        this.rollovertime = rollovertime;
    }

    public void setFrombedtime(String frombedtime) {
        this.frombedtime = frombedtime;
    }

    public void setApneaswitch(boolean apneaswitch) {
        this.apneaswitch = apneaswitch;
    }

    public void setSimphone(String simphone) {
        this.simphone = simphone;
    }

    public void setSdcapacity(String sdcapacity) {
        this.sdcapacity = sdcapacity;
    }

    /**
     * An empty type, used only as a response class with nothing to read.
     */
    public static final class SosUpdateDeviceMobileModel{}

}
