/*
 * Handles the reply to the app login status request for TaDeviceSettingActivity. A code of 200 is
 * ignored. Any other code that CommonUtils.haveLogin accepts is passed to CommonUtils.backLogin,
 * and the login-expired toast is shown.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.AppLoginStatusApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivityAppLoginStatusCallback extends HttpCallback<HttpData<AppLoginStatusApi.AppLoginStatusModel>> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivityAppLoginStatusCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(HttpData<AppLoginStatusApi.AppLoginStatusModel> result, boolean cache) {
        try {
            // The 200 test comes first, so haveLogin is never consulted on success. Codes that
            // haveLogin rejects are dropped without any message.
            if (result.getCode() != 200 && CommonUtils.haveLogin(result.getCode())) {
                CommonUtils.backLogin(owner.getContext());
                owner.toast("登录已过期");
            }

        } catch (Exception e) {
            // Exceptions, such as a null result, are only logged and never reach the user.
            LogUtils.err(e.toString());
        }
    }
}
