/*
 * Shows the device details: it stores version, update status and serial number in owner fields and
 * displays them. An empty serial number marks the device offline and skips the upgrade check.
 * Otherwise the formatted serial, WiFi status and network name are shown, and
 * owner.checkUpdateDevice is called with the serial.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;

import com.belriria.keeperclient.http.api.SosPeopleQueryApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivitySosPeopleQueryCallback extends HttpCallback<HttpData<SosPeopleQueryApi.SosPeopleQueryModel>> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivitySosPeopleQueryCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(HttpData<SosPeopleQueryApi.SosPeopleQueryModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                SosPeopleQueryApi.SosPeopleQueryModel data = result.getData();
                if (data != null) {
                    // Must be stored before checkUpdateDevice runs.
                    // TaDeviceSettingActivityOtaUpgradeCallback copies it into lastVersion when no
                    // upgrade data comes back.
                    owner.deviceVersion = data.getDeviceVersion();
                    owner.otaUpdateStatus = data.getUpdateStatus();

                    owner.deviceSn = data.getSn();
                    // Both null and empty count as no serial, so both take the offline branch.
                    if (TextUtils.isEmpty(owner.deviceSn)) {
                        owner.tvDeviceSnNo.setText("SN：");
                        owner.tvDeviceStatus.setText("设备不在线");
                        owner.tvDeviceConnWifi.setText("");
                    } else {
                        // The raw serial stays in deviceSn; only the displayed text goes through
                        // CommonUtils.getDeviceSn.
                        owner.tvDeviceSnNo.setText("SN：" + CommonUtils.getDeviceSn(owner.deviceSn));
                        owner.tvDeviceStatus.setText("设备在线（WiFi）");
                        owner.tvDeviceConnWifi.setText(data.getWifiName());
                        owner.checkUpdateDevice(owner.deviceSn);
                    }
                    // Set in both branches; string concatenation turns a null version into
                    // "VOSnull".
                    owner.sbFirmwareUpdate.setRightText("VOS" + owner.deviceVersion);
                }
            } else {
                // On failure, the device fields and rows keep their previous values.
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(owner.getContext());
                    owner.toast("登录已过期");
                } else {
                    owner.toast(result.getMessage());
                }
            }

        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
