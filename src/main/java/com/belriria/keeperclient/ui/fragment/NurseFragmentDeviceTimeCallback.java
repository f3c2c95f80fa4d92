/*
 * Switches NurseFragment's weather icon between day and night from the device time returned by the
 * time-check request. A 200 response makes the icon visible and picks the picture from the hour.
 * Login-related codes redirect to login, and other failure codes are ignored.
 */
package com.belriria.keeperclient.ui.fragment;

import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.http.api.DeviceTimeCheckApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class NurseFragmentDeviceTimeCallback extends HttpCallback<HttpData<DeviceTimeCheckApi.DeviceTimeCheckModel>> {
    final NurseFragment fragment;

    NurseFragmentDeviceTimeCallback(NurseFragment fragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<DeviceTimeCheckApi.DeviceTimeCheckModel> httpData, boolean cache) {
        try {
            if (httpData.getCode() == 200) {
                fragment.ivWeather.setVisibility(View.VISIBLE);
                // A null data object throws here and is only logged by the catch below, after the
                // icon has already been made visible.
                long time = httpData.getData().getTime();
                // A time of 0 keeps the icon visible with whatever picture it already had.
                if (time != 0) {
                    int hour = DateUtils.convertToHour(time);
                    // Night covers hours 18 through 5. For example, hour 18 or 5 gives the night
                    // icon, and hour 6 or 17 the day icon.
                    if (hour >= 18 || hour < 6) {
                        fragment.ivWeather.setImageResource(R.mipmap.ic_night);
                    } else {
                        fragment.ivWeather.setImageResource(R.mipmap.ic_day);
                    }
                }
            } else if (CommonUtils.haveLogin(httpData.getCode())) {
                CommonUtils.backLogin(fragment.getContext());
                fragment.toast("登录已过期");
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
