/*
 * Handles the banner request made for the upgrade dialog. A 200 code stops the dialog closing on
 * outside taps. Other codes either send the user to login, when CommonUtils.haveLogin accepts the
 * code, or show the server message. The callback keeps the activity to reach its toast, context
 * and window settings.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.BannerApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class UpgradeBannerCallback extends HttpCallback<HttpData<BannerApi.BannerModel>> {

    final UpgradeDialogActivity activity;

    UpgradeBannerCallback(final UpgradeDialogActivity activity, OnHttpListener listener) {
        super(listener);
        this.activity = activity;
    }

    @Override
    public void onSucceed(HttpData<BannerApi.BannerModel> result, boolean fromCache) {
        try{
            if(result.getCode()==200){
                activity.setFinishOnTouchOutside(false);
            }else{
                if(CommonUtils.haveLogin(result.getCode())){
                    CommonUtils.backLogin(activity.getContext());
                    activity.toast("登录已过期");
                }else{
                    activity.toast(result.getMessage());
                }
            }
        }catch (Exception e){
            // Failures are only logged, so a bad reply leaves the dialog's settings unchanged.
            LogUtils.err(e.toString());
        }
    }

}
