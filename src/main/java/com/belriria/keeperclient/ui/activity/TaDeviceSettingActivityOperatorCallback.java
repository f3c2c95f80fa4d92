/*
 * Stores the operator of the device SIM number in owner.mOperator. This reply marks success with
 * code 0, not the 200 used by the HttpData replies.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.OperatorApi;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivityOperatorCallback extends HttpCallback<OperatorApi.OperatorModel> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivityOperatorCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(OperatorApi.OperatorModel result) {
        try {
            if (result.getCode() == 0) {
                // The reply data is stored through its toString. Any other code leaves the
                // previous operator in place.
                owner.mOperator = result.getData().toString();
            }

        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
