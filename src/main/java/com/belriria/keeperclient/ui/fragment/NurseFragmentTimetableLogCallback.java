/*
 * Builds NurseFragment's routine-analysis card from the timetable-log query by setting the day's
 * log entries against the daily entries. A 200 response with data shows the empty layout when both
 * lists are empty. Otherwise it fills the card with the update date, the time-axis labels from
 * DataUtils, and one block per entry in the today and daily rows. It also adds link shapes for
 * each index range returned by fragment.compareData, a remark on the last compared entry, and the
 * current-time marker. The fragment's times, scaleModels and linkRestModels fields are written
 * here, and linkRestModels is complete before myLinkView is created and added. Failure codes
 * redirect to login with a toast or show the server message.
 */
package com.belriria.keeperclient.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.belriria.keeperclient.http.api.LinkModel;
import com.belriria.keeperclient.http.api.LinkRestModel;
import com.belriria.keeperclient.http.api.QueryTimetableLogApi;
import com.belriria.keeperclient.http.api.TimetableLogModel;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DataUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class NurseFragmentTimetableLogCallback extends HttpCallback<HttpData<QueryTimetableLogApi.QueryTimetableLogModel>> {
    final NurseFragment fragment;

    NurseFragmentTimetableLogCallback(NurseFragment fragment, OnHttpListener onHttpListener) {
        super(onHttpListener);
        this.fragment = fragment;
    }

    @Override
    public void onSucceed(HttpData<QueryTimetableLogApi.QueryTimetableLogModel> httpData, boolean cache) {
        try {
            if (httpData.getCode() == 200) {
                QueryTimetableLogApi.QueryTimetableLogModel data = httpData.getData();
                if (data != null) {
                    List<QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel> todayTimeLogList = data.getDayTimetableLogs();
                    List<QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel> dailyTimeLogList = data.getDailyTimetableLogs();
                    // The merged list holds today's entries first, then the daily ones. Inserting
                    // the daily list at 0 and then today's list at 0 turns today [A, B] and daily
                    // [C] into [A, B, C]. A null list throws here, and the catch only logs it.
                    List<QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel> tempTimeLogList = new ArrayList<>();
                    tempTimeLogList.addAll(0, dailyTimeLogList);
                    tempTimeLogList.addAll(0, todayTimeLogList);
                    // Both visitor rows end up hidden in either branch; what differs is the empty
                    // versus data layout and the logged-in visitor row.
                    if (todayTimeLogList.size() <= 0 && dailyTimeLogList.size() <= 0) {
                        fragment.fourthEmptyData.setVisibility(View.VISIBLE);
                        fragment.fourthHaveData.setVisibility(View.GONE);
                        fragment.rlVisitorFourth.setVisibility(View.GONE);
                        fragment.rlLoginVisitorFourth.setVisibility(View.GONE);
                    } else {
                        fragment.fourthEmptyData.setVisibility(View.GONE);
                        fragment.fourthHaveData.setVisibility(View.VISIBLE);
                        fragment.rlVisitorFourth.setVisibility(View.GONE);
                        fragment.rlLoginVisitorFourth.setVisibility(View.VISIBLE);
                        String gatherTime;
                        // Each entry with a non-empty update time overwrites the date label. The
                        // label ends on the last such daily entry, or on the last such entry of
                        // today's list when no daily entry has one.
                        if (todayTimeLogList.size() > 0) {
                            for (QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel todayItem : todayTimeLogList) {
                                gatherTime = todayItem.getUpdateTime();
                                if (!TextUtils.isEmpty(gatherTime)) {
                                    fragment.tvRoutineAnalysisDate.setText(DateUtils.convertDate(gatherTime) + " 更新");
                                }
                            }
                        }
                        if (dailyTimeLogList.size() > 0) {
                            // The no-daily view is hidden only here, and its visibility is left
                            // untouched when the daily list is empty.
                            fragment.rNoDailyView.setVisibility(View.GONE);
                            for (QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel model : dailyTimeLogList) {
                                gatherTime = model.getUpdateTime();
                                if (!TextUtils.isEmpty(gatherTime)) {
                                    fragment.tvRoutineAnalysisDate.setText(DateUtils.convertDate(gatherTime) + " 更新");
                                }
                            }
                        }
                        // times and scaleModels are both derived from the merged list and kept on
                        // the fragment. One time-axis label view is appended per element of times,
                        // added to whatever children mTimeView already has.
                        fragment.times = DataUtils.getTimeBy(tempTimeLogList);
                        fragment.scaleModels = DataUtils.getScaleArrayBy(tempTimeLogList);
                        for (int index = 0; index < fragment.times.size(); index++) {
                            TimetableLogModel timeModel = fragment.times.get(index);
                            fragment.mTimeView.addView(fragment.restTimeLayout(timeModel.getTime(), timeModel.getInterval()));
                        }
                        // restTodayView receives each entry and the end time of the previous entry
                        // in the same list, with "0" for the first. For example, the third entry
                        // gets the second entry's end time.
                        for (int count = 0; count < todayTimeLogList.size(); count++) {
                            QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel item = todayTimeLogList.get(count);
                            String todayPreEndTime = "0";
                            if (count != 0) {
                                todayPreEndTime = todayTimeLogList.get(count - 1).getEndtime();
                            }
                            fragment.mTodayView.addView(fragment.restTodayView(item, todayPreEndTime));
                        }
                        // The daily row is built the same way, using the daily list's own previous
                        // entry.
                        for (int index = 0; index < dailyTimeLogList.size(); index++) {
                            QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel timetableLogBeanModel = dailyTimeLogList.get(index);
                            String dailyPreEndTime = "0";
                            if (index != 0) {
                                dailyPreEndTime = dailyTimeLogList.get(index - 1).getEndtime();
                            }
                            fragment.mDailyView.addView(fragment.restTodayView(timetableLogBeanModel, dailyPreEndTime));
                        }
                        // Each LinkModel gives an inclusive index range from start to end, and a
                        // range with start greater than end yields no links. The inner loop reads
                        // the entry at each index from both lists, so both must hold at least end
                        // + 1 entries or get throws and the catch logs it.
                        List<LinkModel> linkModels = fragment.compareData(dailyTimeLogList, todayTimeLogList);
                        Iterator<LinkModel> iterator = linkModels.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            LinkModel model = iterator.next();
                            int i = model.getStart();
                            int j = model.getEnd();
                            do {
                                if (i > j) {
                                    break;
                                }
                                QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel todayLog = todayTimeLogList.get(i);
                                QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel dailyLog = dailyTimeLogList.get(i);
                                // Positions stay floats, and only the widths below are truncated
                                // to int.
                                float startX1 = fragment.calculatePostion(todayLog.getStarttime());
                                float endX1;
                                // An end time of 00:00 is drawn at the end of the day
                                if (todayLog.getEndtime().substring(11, 16).equals("00:00")) {
                                    endX1 = fragment.calculatePostion(DateUtils.currentDate() + " 23:30:00") + 20.0F;
                                } else {
                                    endX1 = fragment.calculatePostion(todayLog.getEndtime());
                                }
                                float startX2 = fragment.calculatePostion(dailyLog.getStarttime());
                                float endX2;
                                // Daily end times get the same midnight handling as today's.
                                if (dailyLog.getEndtime().substring(11, 16).equals("00:00")) {
                                    endX2 = fragment.calculatePostion(DateUtils.currentDate() + " 23:30:00") + 20.0F;
                                } else {
                                    endX2 = fragment.calculatePostion(dailyLog.getEndtime());
                                }
                                // Widths are truncated toward zero. For example, a start of 95.6
                                // and an end of 120.0 give a width of 24.
                                int w1 = (int) (endX1 - startX1);
                                int w2 = (int) (endX2 - startX2);
                                // Each link runs from today's start at y 0 to the daily start at y
                                // 16 and carries both widths and today's entry type. It is added
                                // to fragment.linkRestModels, which is not cleared here.
                                LinkRestModel linkRestModel = new LinkRestModel();
                                linkRestModel.setStartX(startX1);
                                linkRestModel.setStartY(0.0F);
                                linkRestModel.setEndX(startX2);
                                linkRestModel.setEndY(16.0F);
                                linkRestModel.setTodayWidth(w1);
                                linkRestModel.setDailyWidth(w2);
                                linkRestModel.setType(todayLog.getTimetabtype());
                                fragment.linkRestModels.add(linkRestModel);
                                // The remark is computed only at the last index of the last
                                // LinkModel in the list.
                                if (model.equals(linkModels.get(linkModels.size() - 1)) && i == j) {
                                    String text = "";
                                    long todayDuration = DataUtils.dataDiff(todayLog.getStarttime(), todayLog.getEndtime());
                                    long dailyDuration = DataUtils.dataDiff(dailyLog.getStarttime(), dailyLog.getEndtime());
                                    // An unrecognised type leaves text empty, so the remark has
                                    // nothing between its prefix and suffix.
                                    if (TextUtils.equals("rest_sleep", todayLog.getTimetabtype())) {
                                        text = "休息睡觉";
                                    } else if (TextUtils.equals("leave_activity", todayLog.getTimetabtype())) {
                                        text = "离床活动";
                                    } else if (TextUtils.equals("leave_room", todayLog.getTimetabtype())) {
                                        text = "离开房间";
                                    } else if (TextUtils.equals("semireclining_rest", todayLog.getTimetabtype())) {
                                        text = "半卧作息";
                                    } else if (TextUtils.equals("night_leave_bed", todayLog.getTimetabtype())) {
                                        text = "夜间离床";
                                    }
                                    // Both durations are divided by 60 in integer arithmetic
                                    // before comparing, with a margin of 30 either way. For
                                    // example, today 7200 against daily 5400 gives 120 >= 90 + 30,
                                    // so the longer remark shows. Today 3600 gives 60, which is
                                    // not below 90 - 30, so neither remark shows and mLastTextView
                                    // keeps its text.
                                    if ((todayDuration / 60) >= (dailyDuration / 60 + 30)) {
                                        fragment.mLastTextView.setText("今日" + text + "时间变长");
                                    } else if ((todayDuration / 60) < (dailyDuration / 60 - 30)) {
                                        fragment.mLastTextView.setText("今日" + text + "时间变短");
                                    }
                                }
                                i++;
                            } while (true);
                        }
                        // The link view is created only after every LinkRestModel has been added,
                        // and it is appended to mMidLinkView.
                        NurseFragment.myLinkView linkView = fragment.new myLinkView(fragment.getContext());
                        fragment.mMidLinkView.addView(linkView);
                        // The current-time marker is a 1 by 84 dp line whose left margin is the
                        // current time's position taken as dp, plus a 10 by 7 dp indicator shifted
                        // 5 dp left so its centre sits on the line. The position is truncated to
                        // int before dptopx, so 95.6 places the line at 95 dp.
                        float position = fragment.calculatePostion(DateUtils.currentDate1());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(fragment.dptopx(1), fragment.dptopx(84));
                        layoutParams.leftMargin = fragment.dptopx((int) position);
                        fragment.mCurrentLine.setLayoutParams(layoutParams);
                        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(fragment.dptopx(10), fragment.dptopx(7));
                        textLayoutParams.leftMargin = fragment.dptopx(((int) position) - 5);
                        fragment.mCurrentTextView.setLayoutParams(textLayoutParams);
                    }
                }
            } else if (CommonUtils.haveLogin(httpData.getCode())) {
                CommonUtils.backLogin(fragment.getContext());
                fragment.toast("登录已过期");
            } else {
                fragment.toast(httpData.getMessage());
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }
}
