/*
 * Mutable holder for a bound person's title and phone, both strings. The three constructors set
 * neither, the phone only, or both; any field left unset stays null.
 */
package com.belriria.keeperclient.http.api;

/**
 * desc   : 一键呼叫家人配置
 */
public final class DeviceShortcutModel {

    private String bindPersonTitle;
    private String bindPersonPhone;

    public DeviceShortcutModel() {
    }

    /**
     * The title stays null here, so anything reading getBindPersonTitle must handle null.
     */
    public DeviceShortcutModel(String bindPersonPhone) {
        this.bindPersonPhone = bindPersonPhone;
    }

    public DeviceShortcutModel(String bindPersonTitle, String bindPersonPhone) {
        this.bindPersonTitle = bindPersonTitle;
        this.bindPersonPhone = bindPersonPhone;
    }

    public String getBindPersonTitle() {
        return bindPersonTitle;
    }

    public void setBindPersonTitle(String bindPersonTitle) {
        this.bindPersonTitle = bindPersonTitle;
    }

    public String getBindPersonPhone() {
        return bindPersonPhone;
    }

    public void setBindPersonPhone(String bindPersonPhone) {
        this.bindPersonPhone = bindPersonPhone;
    }
}
