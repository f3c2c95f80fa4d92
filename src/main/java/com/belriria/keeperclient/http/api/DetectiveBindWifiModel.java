/*
 * Mutable holder pairing an int detective value with a bindInfoName string. The no-argument
 * constructor leaves them at 0 and null, and the two-argument one sets both.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 配对设备成功->绑定Wifi
 */
public final class DetectiveBindWifiModel {

    private int detective;
    private String bindInfoName;

    public DetectiveBindWifiModel() {
    }

    public DetectiveBindWifiModel(int detective, String bindInfoName) {
        this.detective = detective;
        this.bindInfoName = bindInfoName;
    }

    public int getDetective() {
        return detective;
    }

    public void setDetective(int detective) {
        this.detective = detective;
    }

    public String getBindInfoName() {
        return bindInfoName;
    }

    public void setBindInfoName(String bindInfoName) {
        this.bindInfoName = bindInfoName;
    }
}
