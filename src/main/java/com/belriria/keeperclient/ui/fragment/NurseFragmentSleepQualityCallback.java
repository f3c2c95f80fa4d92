/*
 * Handles the sleep-quality query result for NurseFragment by writing straight into that
 * fragment's package-visible views, so those views must already be bound when the response
 * arrives. With code 200 and data, it hides the empty view and fills the update date, a ring chart
 * of four rates with the score, the bed and rise times with the night-wake count, and four
 * durations. Code 200 with null data shows the empty view instead. Other codes either send the
 * user back to login or toast the server message, and any exception is only logged.
 */
package com.belriria.keeperclient.ui.fragment;

import android.view.View;

import com.belriria.keeperclient.http.api.QuerySleepQualityApi;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

/**
 * 睡眠质量回调函数
 */
class NurseFragmentSleepQualityCallback extends HttpCallback<QuerySleepQualityApi.QuerySleepQualityModel> {

    /**
     * Target of every view update; it is held for the callback's whole lifetime.
     */
    final NurseFragment fragment;

    /**
     * The listener goes to HttpCallback, which handles the other request events; only onSucceed is
     * overridden here.
     */
    NurseFragmentSleepQualityCallback(NurseFragment fragment, OnHttpListener listener) {
        super(listener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(QuerySleepQualityApi.QuerySleepQualityModel result, boolean cache) {
        try {
            // The body carries its own code, so a completed request can still fail here; only 200
            // is read as data.
            if (result.getCode() == 200) {
                QuerySleepQualityApi.QuerySleepQualityModel.DataBeanModel sleepQualityModel = result.getData();
                if (sleepQualityModel != null) {
                    fragment.fifthEmptyData.setVisibility(View.GONE);
                    fragment.fifthHaveData.setVisibility(View.VISIBLE);
                    fragment.tvSleepQualityDate.setText(DateUtils.convertDate(sleepQualityModel.getUpdateTime()) + " 更新");
                    String longSleepTime = sleepQualityModel.getLongtime();
                    float longSleepTimeRate = sleepQualityModel.getLongSleepTimeRate();

                    String longLightSleepTime = sleepQualityModel.getLongShallowSleeptime();
                    float longLightSleepTimeRate = sleepQualityModel.getLongShallowSleepTimeRate();

                    String longDeepSleepTime = sleepQualityModel.getLongDeepSleeptime();
                    float longDeepSleepTimeRate = sleepQualityModel.getLongDeepSleepTimeRate();

                    String longEyeMoveTime = sleepQualityModel.getLongEyeMovementtime();
                    float longEyeMoveTimeRate = sleepQualityModel.getLongEyeMovementTimeRate();

                    // Rates are passed in a fixed order: light, eye movement, overall, deep. The
                    // four duration labels below use the same fields, so a change to one side
                    // should be matched on the other.
                    fragment.rsvSleepChart.setPercentAndColors(new float[]{longLightSleepTimeRate, longEyeMoveTimeRate, longSleepTimeRate, longDeepSleepTimeRate});
                    // Redraws the chart with the new rates before the centre text and hint are
                    // set.
                    fragment.rsvSleepChart.refresh();
                    fragment.rsvSleepChart.setCenterText(sleepQualityModel.getScore());
                    fragment.rsvSleepChart.setCenterHint("暂无评分");

                    String startTime = DateUtils.convertDay(sleepQualityModel.getTosleepTime());
                    String endTime = DateUtils.convertDay(sleepQualityModel.getOutbeaTime());
                    String nightAwakeNum = sleepQualityModel.getNightAwakeNum();
                    // With nightAwakeNum "2", the label ends in "夜醒: 2次". The two times come from
                    // DateUtils.convertDay.
                    fragment.tvSleepTime.setText("睡眠: " + startTime + "-" + endTime + "   夜醒: " + nightAwakeNum + "次");

                    // The overall duration fills tvFallAsleepTime. Each raw duration string goes
                    // through DateUtils.convertHour.
                    fragment.tvFallAsleepTime.setText(DateUtils.convertHour(longSleepTime));
                    fragment.tvLightSleepTime.setText(DateUtils.convertHour(longLightSleepTime));
                    fragment.tvDeepSleepTime.setText(DateUtils.convertHour(longDeepSleepTime));
                    fragment.tvEyeMoveTime.setText(DateUtils.convertHour(longEyeMoveTime));
                } else {
                    fragment.fifthEmptyData.setVisibility(View.VISIBLE);
                    fragment.fifthHaveData.setVisibility(View.GONE);
                }
            } else {
                // Codes that CommonUtils.haveLogin accepts mean an expired session, so the user is
                // sent to login. Any other code toasts the server's message.
                if (CommonUtils.haveLogin(result.getCode())) {
                    CommonUtils.backLogin(fragment.getContext());
                    fragment.toast("登录已过期");
                } else {
                    fragment.toast(result.getMessage());
                }
            }
        } catch (Exception e) {
            // Swallowing the exception leaves any views set before the throw as they are, with no
            // toast.
            LogUtils.err(e.toString());
        }
    }

}
