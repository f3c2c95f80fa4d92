/*
 * Handles the reply to unbinding the device. On code 200 it removes the push alias for the stored
 * member id and calls owner.setAppLoginStatus. It then clears the stored login and device values,
 * opens RegisterLoginActivity and finishes MainActivity and the owner. Other codes go to
 * CommonUtils.backLogin when haveLogin accepts them; otherwise the server message is shown.
 */
package com.belriria.keeperclient.ui.activity;

import cn.jpush.android.api.JPushInterface;

import com.belriria.keeperclient.http.api.CancelBindDeviceApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class TaDeviceSettingActivityCancelBindDeviceCallback extends HttpCallback<HttpData<CancelBindDeviceApi.CancelBindDeviceModel>> {
    final TaDeviceSettingActivity owner;

    TaDeviceSettingActivityCancelBindDeviceCallback(final TaDeviceSettingActivity owner, OnHttpListener listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onSucceed(HttpData<CancelBindDeviceApi.CancelBindDeviceModel> result, boolean cache) {
        try {
            if (result.getCode() == 200) {
                // The id is read before it is reset to 0 below. Reading it afterwards would pass 0
                // to deleteAlias instead of the logged-in member.
                int loginMemberId = MMKVUtils.get().getInt("MemberId", 0);
                JPushInterface.deleteAlias(owner.getContext().getApplicationContext(), loginMemberId);
                // Runs while the stored member id, mobile and token still hold their values; they
                // are cleared only after this call.
                owner.setAppLoginStatus();

                // Each key is reset to 0 or an empty string, so later reads of these keys find no
                // stored session or device.
                MMKVUtils.get().setInt("MemberId", 0);
                MMKVUtils.get().setString("ChannelName", "");
                MMKVUtils.get().setString("LoginMobile", "");
                MMKVUtils.get().setString("LoginPassword", "");
                MMKVUtils.get().setString("LoginToken", "");
                MMKVUtils.get().setString("DeviceAP", "");

                // The login screen is started before MainActivity and this activity finish, so the
                // task still has an activity to show.
                RegisterLoginActivity.start(owner.getContext());
                ActivityManager.getInstance().finishActivity(MainActivity.class);
                owner.finish();
            } else {
                // Login-expiry codes get the fixed toast; every other failure shows the server's
                // own message.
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
