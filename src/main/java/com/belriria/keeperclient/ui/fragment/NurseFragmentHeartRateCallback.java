/*
 * Fills NurseFragment's vital-signs card with heart rate and breathing from one query. A 200
 * response switches to the data layout and schedules the fragment's mRunnable 10 seconds later. It
 * then turns each present reading into a per-minute count and a status label, with placeholders
 * for a missing reading. Failure codes first remove any pending mRunnable from the fragment's
 * handler, then redirect to login or toast the server message.
 */
package com.belriria.keeperclient.ui.fragment;

import android.view.View;

import com.belriria.keeperclient.http.api.QueryHeartRateApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class NurseFragmentHeartRateCallback extends HttpCallback<HttpData<QueryHeartRateApi.QueryHeartRateModel>> {
    final NurseFragment fragment;

    NurseFragmentHeartRateCallback(NurseFragment fragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<QueryHeartRateApi.QueryHeartRateModel> httpData, boolean cache) {
        String checkDate;
        try {
            if (httpData.getCode() == 200) {
                fragment.secondEmptyData.setVisibility(View.GONE);
                fragment.secondHaveData.setVisibility(View.VISIBLE);
                // Every successful response posts mRunnable again with a 10000 ms delay.
                fragment.postDelayed(fragment.mRunnable, 10000);
                // checkDate starts as the placeholder date and ends up holding the gather time of
                // the last reading present, breathing winning over heart rate.
                checkDate = "--";
                // These stand in for a missing reading, with "-" for the count and the no-data
                // label for the status, and heart rate reuses them when its reading is absent.
                String signStatus = "暂无数据";
                String signTime = "-";
                QueryHeartRateApi.QueryHeartRateModel queryHeartRateModel = httpData.getData();
                QueryHeartRateApi.QueryHeartRateModel.RateModel heartRate = queryHeartRateModel.getHeart();
                String heartRateStatus;
                int intSignValue;
                String heartRateTimes;
                if (heartRate != null) {
                    checkDate = DateUtils.convertDate(heartRate.getGatherTime());
                    // A non-numeric sign value throws here, and the catch only logs it, so the
                    // count and status labels keep their previous text.
                    intSignValue = Integer.parseInt(heartRate.getSignValue());
                    heartRateTimes = intSignValue + "次/分";
                    // Checks run top-down: above 102 too fast, 81 to 102 rises, 46 to 80 steady,
                    // 28 to 45 drops, 27 and below too slow.
                    if (intSignValue > 102) {
                        heartRateStatus = "心率过速";
                    } else if (intSignValue > 80) {
                        heartRateStatus = "心率明显上升";
                    } else if (intSignValue >= 46) {
                        heartRateStatus = "心率平稳";
                    } else if (intSignValue > 27) {
                        heartRateStatus = "心率明显下降";
                    } else {
                        heartRateStatus = "心率过缓";
                    }
                } else {
                    heartRateTimes = signTime;
                    heartRateStatus = signStatus;
                }
                fragment.tvHeartRateTimes.setText(heartRateTimes);
                fragment.tvHeartRateStatus.setText(heartRateStatus);
                QueryHeartRateApi.QueryHeartRateModel.RateModel breathing = queryHeartRateModel.getBreathing();
                if (breathing != null) {
                    checkDate = DateUtils.convertDate(breathing.getGatherTime());
                    intSignValue = Integer.parseInt(breathing.getSignValue());
                    signTime = intSignValue + "次/分";
                    // Breathing above 25 is rapid, below 10 slow, and 10 to 25 inclusive steady.
                    // For example, 25 is steady and 26 rapid.
                    if (intSignValue > 25) {
                        signStatus = "呼吸急促";
                    } else if (intSignValue < 10) {
                        signStatus = "呼吸过缓";
                    } else {
                        signStatus = "呼吸平稳";
                    }
                }
                fragment.tvBreathTimes.setText(signTime);
                fragment.tvBreathStatus.setText(signStatus);
                fragment.tvBodyCheckDate.setText(checkDate + " 更新");
            } else if (CommonUtils.haveLogin(httpData.getCode())) {
                // Cancels any mRunnable run still pending from an earlier successful response
                // before leaving for login.
                fragment.getHandler().removeCallbacks(fragment.mRunnable);
                CommonUtils.backLogin(fragment.getContext());
                fragment.toast("登录已过期");
            } else {
                fragment.getHandler().removeCallbacks(fragment.mRunnable);
                fragment.toast(httpData.getMessage());
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
