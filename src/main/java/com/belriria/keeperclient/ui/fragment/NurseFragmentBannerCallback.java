/*
 * Handles only the failure side of the banner request for NurseFragment. A code other than 200
 * becomes either a login redirect or a toast, and the banner data itself is never read. Exceptions
 * are logged rather than thrown.
 */
package com.belriria.keeperclient.ui.fragment;

import com.belriria.keeperclient.http.api.BannerApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class NurseFragmentBannerCallback extends HttpCallback<HttpData<BannerApi.BannerModel>> {
    final NurseFragment fragment;

    NurseFragmentBannerCallback(NurseFragment fragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<BannerApi.BannerModel> httpData, boolean cache) {
        try {
            // A 200 response does nothing here. For other codes, CommonUtils.haveLogin chooses
            // between sending the user back to login with the login-expired toast and showing the
            // server's message.
            if (httpData.getCode() != 200) {
                if (CommonUtils.haveLogin(httpData.getCode())) {
                    CommonUtils.backLogin(fragment.getContext());
                    fragment.toast("登录已过期");
                } else {
                    fragment.toast(httpData.getMessage());
                }
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
