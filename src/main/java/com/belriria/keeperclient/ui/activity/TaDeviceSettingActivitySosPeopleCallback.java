/*
 * Shows the server message of the SOS contact update as a toast for every reply code, with no
 * login-expiry handling.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.SosPeopleApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivitySosPeopleCallback extends HttpCallback<HttpData<SosPeopleApi.SosPeopleModel>> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivitySosPeopleCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(HttpData<SosPeopleApi.SosPeopleModel> result, boolean cache) {
        // There is no try block here, unlike the other callbacks, so an exception from a null
        // result goes back to the HTTP library.
        owner.toast(result.getMessage());
    }
}
