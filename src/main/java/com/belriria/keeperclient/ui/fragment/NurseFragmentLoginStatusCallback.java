/*
 * Checks a login-status response for NurseFragment and acts only on failure. A non-200 code that
 * CommonUtils.haveLogin flags sends the user back to login with the login-expired toast. The
 * returned status data is never read, and other failure codes are ignored.
 */
package com.belriria.keeperclient.ui.fragment;

import com.belriria.keeperclient.http.api.AppLoginStatusApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class NurseFragmentLoginStatusCallback extends HttpCallback<HttpData<AppLoginStatusApi.AppLoginStatusModel>> {
    final NurseFragment fragment;

    NurseFragmentLoginStatusCallback(NurseFragment fragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<AppLoginStatusApi.AppLoginStatusModel> httpData, boolean cache) {
        try {
            // Both conditions must hold, so a 200 response or an unflagged error code does
            // nothing.
            if (httpData.getCode() != 200 && CommonUtils.haveLogin(httpData.getCode())) {
                CommonUtils.backLogin(fragment.getContext());
                fragment.toast("登录已过期");
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
