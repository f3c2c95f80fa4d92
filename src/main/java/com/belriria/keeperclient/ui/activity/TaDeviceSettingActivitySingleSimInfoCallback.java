/*
 * Takes the device SIM number from the SIM info reply, where code 0 means success. It stores the
 * number in owner.mDeviceSimPhone and passes it to owner.getOperator.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.http.api.SingleSimInfoApi;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivitySingleSimInfoCallback extends HttpCallback<SingleSimInfoApi.SingleSimInfoModel> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivitySingleSimInfoCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(SingleSimInfoApi.SingleSimInfoModel result) {
        try {
            if (result.getCode() == 0) {
                SingleSimInfoApi.SingleSimInfoModel.DataModel data = result.getData();
                // A null data or a non-zero code leaves the number and operator untouched and
                // shows nothing to the user.
                if (data != null) {
                    // Overwrites any number already derived in
                    // TaDeviceSettingActivitySosQueryDeviceMobileCallback, then looks up its
                    // operator.
                    owner.mDeviceSimPhone = data.getMsisdn();
                    owner.getOperator(owner.mDeviceSimPhone);
                }
            }

        } catch (Exception e) {
            // A failure inside getOperator also lands here and is only logged.
            LogUtils.err(e.toString());
        }
    }
}
