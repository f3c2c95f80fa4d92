/*
 * Applies the device settings reply to the screen: network status, the SIM number, which device
 * key each bound person's number sits on, and the rollover, apnea, leave-bed and storage settings.
 * The SIM number is trimmed to 11 characters and handed to owner.getOperator, except 20-character
 * values, which go to owner.callPhone. Key labels are found by comparing the device's three key
 * numbers with the row texts filled in by TaDeviceSettingActivityQueryMyFamilyCallback.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;

import com.belriria.keeperclient.http.api.SosQueryDeviceMobileApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivitySosQueryDeviceMobileCallback extends HttpCallback<HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel>> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivitySosQueryDeviceMobileCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                // data is not checked for null. A null data throws on the next line and is only
                // logged, leaving every view on this screen unchanged.
                SosQueryDeviceMobileApi.SosQueryDeviceMobileModel data = result.getData();

                String networkStatus = data.getNetworkstatus();
                // An empty network status counts as offline; otherwise the status is shown inside
                // the online label.
                if (TextUtils.isEmpty(networkStatus)) {
                    owner.tvDeviceStatus.setText("设备不在线");
                } else {
                    owner.tvDeviceStatus.setText("设备在线（" + networkStatus + "）");
                }

                String simPhone = data.getSimphone();
                if (!TextUtils.isEmpty(simPhone)) {
                    int simPhoneLength = simPhone.length();
                    // 13/14-digit values carry a 2/3-digit prefix before the 11-digit number
                    switch (simPhoneLength) {
                        // An 11-character value is used as it is.
                        case 11:
                            owner.mDeviceSimPhone = simPhone;
                            owner.getOperator(owner.mDeviceSimPhone);
                            break;
                        case 13:
                        case 14:
                            // A 13-character value keeps characters from index 2, and a
                            // 14-character one from index 3, leaving 11 characters in both cases.
                            owner.mDeviceSimPhone = simPhone.substring(simPhoneLength == 13 ? 2 : 3);
                            owner.getOperator(owner.mDeviceSimPhone);
                            break;
                        // A 20-character value is not stored as the SIM number and gets no
                        // operator lookup; it goes to owner.callPhone unchanged.
                        case 20:
                            owner.callPhone(simPhone);
                            break;
                        // Any other length leaves mDeviceSimPhone as it was.
                        default:
                            break;
                    }
                }

                // Each of the three values is the number set on one device key: the top key, then
                // front family keys 1 and 2.
                String oneMobile = data.getOnemobile();
                String twoMobile = data.getTwomobile();
                String threeMobile = data.getThreemobile();
                // The row texts come from TaDeviceSettingActivityQueryMyFamilyCallback, so this
                // must run after that query fills them; an unmatched row keeps its previous labels.
                if (TextUtils.equals(oneMobile, owner.tvFirstBindPersonPhone.getText())) {
                    owner.tvFirstBindPersonKey.setText("顶部大按键");
                    owner.tvFirstBindPersonDescribe.setText("短按呼叫，长按SOS呼救");
                } else if (TextUtils.equals(twoMobile, owner.tvFirstBindPersonPhone.getText())) {
                    owner.tvFirstBindPersonKey.setText("正面亲情键1");
                    owner.tvFirstBindPersonDescribe.setText("按键呼救/视频聊天");
                } else if (TextUtils.equals(threeMobile, owner.tvFirstBindPersonPhone.getText())) {
                    owner.tvFirstBindPersonKey.setText("正面亲情键2");
                    owner.tvFirstBindPersonDescribe.setText("按键呼救/视频聊天");
                }

                // Each row is matched on its own, so two rows showing the same number get the same
                // label.
                if (TextUtils.equals(oneMobile, owner.tvSecondBindPersonPhone.getText())) {
                    owner.tvSecondBindPersonKey.setText("顶部大按键");
                    owner.tvSecondBindPersonDescribe.setText("短按呼叫，长按SOS呼救");
                } else if (TextUtils.equals(twoMobile, owner.tvSecondBindPersonPhone.getText())) {
                    owner.tvSecondBindPersonKey.setText("正面亲情键1");
                    owner.tvSecondBindPersonDescribe.setText("按键呼救/视频聊天");
                } else if (TextUtils.equals(threeMobile, owner.tvSecondBindPersonPhone.getText())) {
                    owner.tvSecondBindPersonKey.setText("正面亲情键2");
                    owner.tvSecondBindPersonDescribe.setText("按键呼救/视频聊天");
                }

                // A row still showing the '-' placeholder matches only if a key number is
                // literally '-'.
                if (TextUtils.equals(oneMobile, owner.tvThirdBindPersonPhone.getText())) {
                    owner.tvThirdBindPersonKey.setText("顶部大按键");
                    owner.tvThirdBindPersonDescribe.setText("短按呼叫，长按SOS呼救");
                } else if (TextUtils.equals(twoMobile, owner.tvThirdBindPersonPhone.getText())) {
                    owner.tvThirdBindPersonKey.setText("正面亲情键1");
                    owner.tvThirdBindPersonDescribe.setText("按键呼救/视频聊天");
                } else if (TextUtils.equals(threeMobile, owner.tvThirdBindPersonPhone.getText())) {
                    owner.tvThirdBindPersonKey.setText("正面亲情键2");
                    owner.tvThirdBindPersonDescribe.setText("按键呼救/视频聊天");
                }

                // Values are joined to their unit text exactly as returned, with no range check.
                owner.sbRolloverRemind.setRightText(data.getRollovertime() + "分钟");
                owner.sbSasMonitorSwitch.setChecked(data.isApneaswitch());
                // Only the first bound person may toggle apnea monitoring. The flag comes from the
                // family query, so it is correct only if that reply arrived first.
                owner.sbSasMonitorSwitch.setEnabled(owner.isFirstBindPerson);
                owner.sbLeaveRemind.setRightText(data.getFrombedtime() + "分钟");
                owner.sbStorageSpace.setRightText(data.getSdcapacity() + "GB");
            } else {
                // Unlike most sibling callbacks, no toast is shown here for any non-200 code.
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(owner.getContext());
                }
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
