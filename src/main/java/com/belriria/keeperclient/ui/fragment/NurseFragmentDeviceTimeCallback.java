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

/**
 * Callback for the device time check, used to pick a day or night weather icon.
 */
class NurseFragmentDeviceTimeCallback extends HttpCallback<HttpData<DeviceTimeCheckApi.DeviceTimeCheckModel>> {
    final /* synthetic */ NurseFragment this$0;

    NurseFragmentDeviceTimeCallback(NurseFragment nurseFragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.this$0 = nurseFragment;
    }

    @Override
    public void onSucceed(HttpData<DeviceTimeCheckApi.DeviceTimeCheckModel> httpData, boolean cache) {
        try {
            if (httpData.getCode() == 200) {
                // The icon is shown on success even when time is 0, in which case it keeps
                // whatever image it already had.
                this.this$0.ivWeather.setVisibility(View.VISIBLE);
                long time = httpData.getData().getTime();
                if (time != 0) {
                    int date = DateUtils.convertToHour(time);
                    // Night covers 18:00 through 05:59, so hour 18 is night and hour 6 is day.
                    if (date >= 18 || date < 6) {
                        this.this$0.ivWeather.setImageResource(R.mipmap.ic_night);
                    } else {
                        this.this$0.ivWeather.setImageResource(R.mipmap.ic_day);
                    }
                }
            } else if (CommonUtils.haveLogin(httpData.getCode())) {
                CommonUtils.backLogin(this.this$0.getContext());
                NurseFragment nurseFragment = this.this$0;
                nurseFragment.toast("登录已过期");
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
