/*
 * Reads the firmware upgrade reply into the owner's lastVersion, introduce and packageSize fields.
 * It falls back to the current device version when the reply carries no upgrade data.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.OtaUpgradeApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivityOtaUpgradeCallback extends HttpCallback<HttpData<OtaUpgradeApi.OtaUpgradeModel>> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivityOtaUpgradeCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(HttpData<OtaUpgradeApi.OtaUpgradeModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                OtaUpgradeApi.OtaUpgradeModel data = result.getData();
                if (data != null) {
                    owner.lastVersion = data.getVersion();
                    owner.introduce = data.getIntroduce();
                    owner.packageSize = data.getSize();
                } else {
                    // No data means nothing newer is offered, so lastVersion equals deviceVersion.
                    // deviceVersion is set by TaDeviceSettingActivitySosPeopleQueryCallback before
                    // that callback calls checkUpdateDevice.
                    owner.lastVersion = owner.deviceVersion;
                }
            } else {
                // Non-200 codes that haveLogin rejects are dropped without a toast, unlike in most
                // sibling callbacks.
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(owner.getContext());
                    owner.toast("登录已过期");
                }
            }

        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
