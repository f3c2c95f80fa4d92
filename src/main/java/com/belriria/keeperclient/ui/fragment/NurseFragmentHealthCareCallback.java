/*
 * Shows the latest care status on NurseFragment's first card from the health-care query. A 200
 * response with data swaps the empty placeholder for the data layout and sets a good or abnormal
 * label from the user status. It also sets an icon, a label background and an activity text from
 * the care status, plus the duration in minutes. A 200 response with null data shows the
 * placeholder instead. Login-related codes only redirect to login with no toast, other failure
 * codes change nothing, and an exception is logged and stops the update part way.
 */
package com.belriria.keeperclient.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.http.api.QueryHealthCareApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

class NurseFragmentHealthCareCallback extends HttpCallback<HttpData<QueryHealthCareApi.QueryHealthCareModel>> {
    final NurseFragment fragment;

    NurseFragmentHealthCareCallback(NurseFragment fragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<QueryHealthCareApi.QueryHealthCareModel> httpData, boolean cache) {
        try {
            if (httpData.getCode() == 200) {
                QueryHealthCareApi.QueryHealthCareModel queryHealthCareModel = httpData.getData();
                if (queryHealthCareModel != null) {
                    // The empty and data layouts are toggled as a pair, so exactly one of them is
                    // visible after either branch.
                    fragment.firstEmptyData.setVisibility(View.GONE);
                    fragment.firstHaveData.setVisibility(View.VISIBLE);
                    // Only the exact string "Good" gives the good label, and any other value, null
                    // included, shows the abnormal one.
                    if (TextUtils.equals("Good", queryHealthCareModel.getUserstatus())) {
                        fragment.tvStatus.setText("良好");
                    } else {
                        fragment.tvStatus.setText("异常");
                    }
                    String dateStr = DateUtils.convertDate(queryHealthCareModel.getUpdateTime());
                    fragment.tvStatusDate.setText(dateStr + " 更新");
                    // Care status values are matched exactly, case-sensitively and in order. The
                    // first match sets the label background, the icon and, for most states, the
                    // activity text.
                    String careStatus = queryHealthCareModel.getCarestatus();
                    if (TextUtils.equals("Seat", careStatus)) {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_green_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_sit_up);
                        fragment.tvTime.setText("坐立");
                    } else if (TextUtils.equals("Leave", careStatus)) {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_green_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_leave);
                        fragment.tvTime.setText("离开");
                    } else if (TextUtils.equals("In caring", careStatus)) {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_green_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_someone_care);
                        fragment.tvTime.setText("有人护理");
                    } else if (TextUtils.equals("Sleeping", careStatus)) {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_green_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_rest);
                        fragment.tvTime.setText("休息");
                    } else if (TextUtils.equals("休息异常", careStatus)) {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_orange_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_rest_abnormal);
                    } else if (TextUtils.equals("Away in night", careStatus)) {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_green_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_out_of_bed);
                        fragment.tvTime.setText("夜间离床");
                    } else if (TextUtils.equals("离床异常", careStatus)) {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_orange_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_out_of_bed_abnormal);
                    } else {
                        fragment.tvStatus.setBackgroundResource(R.drawable.radius_10_green_shape);
                        fragment.ivStatusIcon.setBackgroundResource(R.mipmap.ic_activity);
                        fragment.tvTime.setText("活动");
                    }
                    // The duration is written whichever branch matched, with the minutes suffix
                    // appended.
                    fragment.tvMinute.setText(queryHealthCareModel.getLongtime() + "分钟");
                } else {
                    fragment.firstEmptyData.setVisibility(View.VISIBLE);
                    fragment.firstHaveData.setVisibility(View.GONE);
                }
            } else if (CommonUtils.haveLogin(httpData.getCode())) {
                CommonUtils.backLogin(fragment.getContext());
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
