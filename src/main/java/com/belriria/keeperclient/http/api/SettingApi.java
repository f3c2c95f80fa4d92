/*
 * Requests the setting for a key under the bases path rather than the healthcare one. The reply
 * type has no fields.
 */
package com.belriria.keeperclient.http.api;

import com.hjq.http.config.IRequestApi;

public final class SettingApi implements IRequestApi {
    public void setKey(String key) {
        this.key = key;
    }
    private String key;

    @Override
    public String getApi() {
        return "bases/setting";
    }

    public final static class SettingModel{
    }
}
