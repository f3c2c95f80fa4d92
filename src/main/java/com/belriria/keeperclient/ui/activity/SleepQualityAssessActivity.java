/*
 * Shows a sleep-quality assessment screen that loads the user's sleep records, summarizes them,
 * and lets the user answer a short questionnaire whose score is uploaded. initView binds the views
 * and list adapter, and initData requests the records. On success it fills the month-grouped log
 * list, the averaged times, the efficiency and the two remark labels, and it keeps the first
 * record's id and the averaged times in fields. Tapping either registered entry view opens the
 * questionnaire, and the answer goes to doSubjectTest, which reads those fields to compute and
 * upload a score. Scoring therefore gives a "no record" toast until a query has stored an id. A
 * successful upload updates the labels and score text and writes the labels to MMKV.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.QuerySleepLogApi;
import com.belriria.keeperclient.http.api.QuerySleepLogModel;
import com.belriria.keeperclient.http.api.SleepQualitySubjectModel;
import com.belriria.keeperclient.http.api.UploadSleepLogScoreApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.adapter.SleepQualityLogAdapter;
import com.belriria.keeperclient.ui.dialog.BottomSleepQualitySubjectDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.ConvertUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

/**
 * Title: 睡眠质量评估页
 */
public final class SleepQualityAssessActivity extends AppActivity {

    /**
     * 自评问卷 对话框
     */
    private View selfEvaluateBg;
    /**
     * Entry row for the questionnaire. initData shows it only while the first record's score is
     * "-", and a successful upload hides it.
     */
    LinearLayoutCompat llToSelfEvaluate;

    /**
     * 评估结果
     */
    AppCompatTextView tvAssessScore;
    /**
     * tvToSleepTime, tvLongSleepTime and tvSleepEfficiency are written only by initData from
     * averages over all records, while the two views below also get rewritten by a successful
     * upload.
     */
    AppCompatTextView tvToSleepTime;
    AppCompatTextView tvLongSleepTime;
    AppCompatTextView tvSleepEfficiency;
    AppCompatTextView tvDaytime;
    AppCompatTextView tvSleepStatusLevel;

    /**
     * 睡眠质量日志
     */
    RecyclerView mRcyQuerySleepLog;
    /**
     * Receives month groups through addData, each group holding the day entries whose month key
     * matches it.
     */
    SleepQualityLogAdapter mSleepQualityLogAdapter;


    /**
     * 总共记录多少天
     */
    int iTotalSize;
    /**
     * 睡眠id
     */
    int iSleepId;
    /**
     * 入睡时间 分钟
     */
    int iLongTime;
    /**
     * 入睡时长 小时
     */
    float fLongSleepTime;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sleep_quality_assess;
    }


    @Override
    protected void initView() {
        // Every view looked up here is written later inside the HTTP callbacks, so a missing id
        // would surface there as an exception that the callbacks only log.
        llToSelfEvaluate = findViewById(R.id.ll_to_self_evaluate);
        selfEvaluateBg = findViewById(R.id.self_evaluate_bg);

        tvAssessScore = findViewById(R.id.tv_assess_score);
        tvToSleepTime = findViewById(R.id.tv_to_sleep_time);
        tvLongSleepTime = findViewById(R.id.tv_long_sleep_time);
        tvSleepEfficiency = findViewById(R.id.tv_sleep_efficiency);
        tvDaytime = findViewById(R.id.tv_daytime);
        tvSleepStatusLevel = findViewById(R.id.tv_sleep_status_level);

        mRcyQuerySleepLog = findViewById(R.id.rcy_query_sleep_log);
        // Created once per screen and attached before any data arrives; initData feeds it the
        // grouped models.
        mSleepQualityLogAdapter = new SleepQualityLogAdapter(getContext());
        mRcyQuerySleepLog.setAdapter(mSleepQualityLogAdapter);

        // Both ids route to onClick, which opens the same questionnaire for either view.
        setOnClickListener(R.id.ll_to_self_evaluate,R.id.rl_sleep_assess);

    }

    @CheckNet
    @Override
    protected void initData() {
        QuerySleepLogApi querySleepLogApi = new QuerySleepLogApi();
        EasyHttp.post(this)
                .api(querySleepLogApi)
                .request(new HttpCallback<QuerySleepLogApi.QuerySleepLogModel>(this) {
                    @Override
                    public void onSucceed(QuerySleepLogApi.QuerySleepLogModel result, boolean isCache) {
                        // This outer try covers the whole success path, so a failure at any step
                        // is only logged. Views updated before the failing step keep their new
                        // values, and later ones keep their old ones.
                        try {
                            // Code 200 is the success case; any other code is handled by the login
                            // check in the else branch.
                            if (result.getCode() == 200) {
                                List<QuerySleepLogApi.QuerySleepLogModel.DataBeanModel> dataBeanModelList = result.getData();
                                if (dataBeanModelList != null && dataBeanModelList.size() > 0) {
                                    // Index 0 is the record that gets scored and whose score and
                                    // remarks are shown, so the server's order decides which
                                    // record the questionnaire applies to.
                                    iSleepId = dataBeanModelList.get(0).getId();
                                    String score = dataBeanModelList.get(0).getScore();
                                    String remark1 = dataBeanModelList.get(0).getRemark1();
                                    String remark2 = dataBeanModelList.get(0).getRemark2();

                                    mRcyQuerySleepLog.setVisibility(View.VISIBLE);

                                    // The record count also drives the under-seven reminder below.
                                    iTotalSize = dataBeanModelList.size();
                                    // These four arrays are parallel by index, one slot per
                                    // record, and are only used for the averages further down.
                                    int[] iLongTimeList = new int[iTotalSize];           //入睡耗时
                                    int[] iLongSleepTimeList = new int[iTotalSize];      //入睡时长
                                    int[] iSleepTimeList = new int[iTotalSize];          //睡眠时长
                                    int[] iTotalLongSleepTimeList = new int[iTotalSize];    //卧床时长

                                    List<String> sleepMonthList = new ArrayList<>();
                                    for (int i = 0; i < iTotalSize; i++) {
                                        QuerySleepLogApi.QuerySleepLogModel.DataBeanModel dataBeanModel = dataBeanModelList.get(i);
                                        iLongTimeList[i] = dataBeanModel.getLongtime();
                                        iLongSleepTimeList[i] = dataBeanModel.getLongSleeptime();
                                        iSleepTimeList[i] = dataBeanModel.getLongSleeptime();
                                        iTotalLongSleepTimeList[i] = dataBeanModel.getTotalLongSleeptime();
                                        // Month key for each record comes from lyingBedTime with
                                        // format type 1; the same call is repeated below to match
                                        // records to groups.
                                        sleepMonthList.add(DateUtils.convertDateType(dataBeanModel.getLyingBedTime(),1));
                                    }
                                    // The LinkedHashSet drops repeated month keys but keeps
                                    // first-seen order. Keys A, A, B, A therefore give the groups
                                    // A then B, following the order in which the records arrive.
                                    List<String> monthList = new ArrayList<>(new LinkedHashSet<>(sleepMonthList));
                                    List<QuerySleepLogModel> querySleepLogModelList = new ArrayList<>();
                                    for (String month : monthList) {
                                        QuerySleepLogModel querySleepLogModel = new QuerySleepLogModel();
                                        querySleepLogModel.setMonthTitle(month);
                                        List<QuerySleepLogModel.QuerySleepLogChildModel> querySleepLogChildModelList = new ArrayList<>();
                                        // Each month rescans the whole record list, so records
                                        // keep their original relative order inside a group, and
                                        // the work grows as months times records.
                                        for(QuerySleepLogApi.QuerySleepLogModel.DataBeanModel dataBeanModel : dataBeanModelList) {
                                            if(TextUtils.equals(month,DateUtils.convertDateType(dataBeanModel.getLyingBedTime(),1))) {
                                                QuerySleepLogModel.QuerySleepLogChildModel querySleepLogChildModel = new QuerySleepLogModel.QuerySleepLogChildModel();
                                                querySleepLogChildModel.setDay(DateUtils.convertDateType(dataBeanModel.getLyingBedTime(),2));               //哪一天
                                                querySleepLogChildModel.setLongSleepTime(dataBeanModel.getLongSleeptime());                                             //睡眠时长
                                                querySleepLogChildModel.setTime(DateUtils.convertDateType(dataBeanModel.getLyingBedTime(),3));                 //上床时间
                                                // Checked is true for every record whose
                                                // lyingBedTime text equals that of the list's last
                                                // record, so a repeated time marks more than one
                                                // entry.
                                                querySleepLogChildModel.setChecked(TextUtils.equals(dataBeanModelList.get(dataBeanModelList.size() - 1).getLyingBedTime(), dataBeanModel.getLyingBedTime()));      //是否最后一条记录
                                                querySleepLogChildModelList.add(querySleepLogChildModel);
                                            }
                                        }
                                        querySleepLogModel.setChildModelList(querySleepLogChildModelList);
                                        querySleepLogModelList.add(querySleepLogModel);
                                    }
                                    // The adapter gets the groups only after all of them are
                                    // built.
                                    mSleepQualityLogAdapter.addData(querySleepLogModelList);

                                    // Fewer than 7 records shows the reminder dialog; exactly 7 or
                                    // more shows nothing.
                                    if (iTotalSize < 7) {        //记录不足七天时提示自查
                                        selfCheckDialog();
                                    }

                                    // A score of "-" marks the first record as not yet assessed,
                                    // so the questionnaire row is offered.
                                    llToSelfEvaluate.setVisibility(TextUtils.equals("-", score) ? View.VISIBLE : View.GONE);
                                    tvAssessScore.setText(score);
                                    // Average of longtime divided by 60 and cast to int, which
                                    // truncates. For example, an average of 1000 gives 16 minutes,
                                    // which later earns one deduction point in doSubjectTest
                                    // because it is 16 or more.
                                    iLongTime = (int) (CommonUtils.calculateAverage(iLongTimeList) / 60);
                                    tvToSleepTime.setText(iLongTime + "分钟");
                                    // Average of the longSleeptime values divided by 3600 for
                                    // hours. It is kept in fLongSleepTime for the sleep-duration
                                    // deduction in doSubjectTest, and twoDecimalFormat only rounds
                                    // what is displayed.
                                    fLongSleepTime = CommonUtils.calculateAverage(iLongSleepTimeList) / 3600;
                                    tvLongSleepTime.setText(ConvertUtils.twoDecimalFormat(fLongSleepTime) + "小时");
                                    // Ratio of the two averages scaled to a percentage and cast to
                                    // int, so any fraction of a percent is dropped before display.
                                    int iEfficiency = (int) (CommonUtils.calculateAverage(iSleepTimeList) / CommonUtils.calculateAverage(iTotalLongSleepTimeList) * 100);
                                    tvSleepEfficiency.setText(iEfficiency + "%");

                                    // remark1 codes "0" to "3" map to four labels, and any other
                                    // value, including null, keeps "-" because TextUtils.equals
                                    // accepts null.
                                    String sDayTime = "-";
                                    if (TextUtils.equals("0", remark1)) {
                                        sDayTime = "良好";
                                    } else if (TextUtils.equals("1", remark1)) {
                                        sDayTime = "轻微";
                                    } else if (TextUtils.equals("2", remark1)) {
                                        sDayTime = "严重";
                                    } else if (TextUtils.equals("3", remark1)) {
                                        sDayTime = "很严重";
                                    }
                                    tvDaytime.setText(sDayTime);

                                    String sSleepStatusLevel = "-";
                                    try {
                                        // remark2 is parsed in each comparison. Values over 16
                                        // give 很差, 12 to 16 give 一般, 7 to 11 give 还行, and 6 or
                                        // less give 很好, so 12 gives 一般. Null or non-numeric text
                                        // makes parseInt throw, which is caught and leaves "-".
                                        if (Integer.parseInt(remark2) > 16) {        //评估值
                                            sSleepStatusLevel = "很差";
                                        } else if (Integer.parseInt(remark2) > 11) {
                                            sSleepStatusLevel = "一般";
                                        } else if (Integer.parseInt(remark2) > 6) {
                                            sSleepStatusLevel = "还行";
                                        } else {
                                            sSleepStatusLevel = "很好";
                                        }
                                    } catch (Exception e) {
                                        LogUtils.err(e.toString());
                                    }
                                    tvSleepStatusLevel.setText(sSleepStatusLevel);
                                } else {
                                    // With no records only the list is hidden. iSleepId and the
                                    // averages keep their earlier values, which on a first load
                                    // leaves iSleepId at 0.
                                    mRcyQuerySleepLog.setVisibility(View.GONE);
                                }
                            } else {
                                // haveLogin decides whether the code means an expired login. In
                                // that case it goes back to login with a toast; otherwise the
                                // server message is shown.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }

                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });

    }

    /**
     * Builds distinct month keys in first-seen order the same way initData does, but from
     * tosleepTime instead of lyingBedTime.
     */
    @Deprecated
    private List<String> getSleepQualityMonth(List<QuerySleepLogApi.QuerySleepLogModel.DataBeanModel> list) {
        List<String> sleepMonthList = new ArrayList<>();
        for (QuerySleepLogApi.QuerySleepLogModel.DataBeanModel dataBeanModel : list) {
            sleepMonthList.add(DateUtils.convertDateType(dataBeanModel.getTosleepTime(),1));
        }
        LinkedHashSet<String> set = new LinkedHashSet<>(sleepMonthList);
        return new ArrayList<String>(set);
    }

    /**
     * 自查提示对话框
     */
    final void selfCheckDialog() {
        // The reminder can be closed by back or an outside tap, and tv_cancel is the only button
        // wired, which just dismisses it.
        new BaseDialog.Builder<>(getContext())
                .setContentView(R.layout.dialog_self_check)
                .setAnimStyle(R.style.ScaleAnimStyle)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnClickListener(R.id.tv_cancel, (dialog, view) -> dialog.dismiss())
                .show();
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        // Both registered ids open the same questionnaire, and taps on any other id do nothing.
        if (view.getId() == R.id.ll_to_self_evaluate) {
            checkSubjectTestDialog();
        } else if (view.getId() == R.id.rl_sleep_assess) {
            checkSubjectTestDialog();
        }
    }

    /**
     * 睡眠质量自评题目
     */
    private void checkSubjectTestDialog() {
        // Four questions are built, each with four options valued 0 to 3 in display order and all
        // unselected, and they are rebuilt fresh on every open.
        List<SleepQualitySubjectModel> listModel = new ArrayList<>();

        SleepQualitySubjectModel subjectModel1 = new SleepQualitySubjectModel();
        subjectModel1.setSubjectTitle("近1个月，总的来说，您认为自己的睡眠质量");
        List<SleepQualitySubjectModel.SubjectModel> subjectList1 = new ArrayList<>();
        subjectList1.add(new SleepQualitySubjectModel.SubjectModel("1、很好",0,false));
        subjectList1.add(new SleepQualitySubjectModel.SubjectModel("2、较好",1,false));
        subjectList1.add(new SleepQualitySubjectModel.SubjectModel("3、较差",2,false));
        subjectList1.add(new SleepQualitySubjectModel.SubjectModel("4、很差",3,false));
        subjectModel1.setSubjects(subjectList1);
        listModel.add(subjectModel1);

        SleepQualitySubjectModel subjectModel2 = new SleepQualitySubjectModel();
        subjectModel2.setSubjectTitle("近1个月，您用药物催眠的情况？");
        List<SleepQualitySubjectModel.SubjectModel> subjectList2 = new ArrayList<>();
        subjectList2.add(new SleepQualitySubjectModel.SubjectModel("1、无",0,false));
        subjectList2.add(new SleepQualitySubjectModel.SubjectModel("2、<1次/周",1,false));
        subjectList2.add(new SleepQualitySubjectModel.SubjectModel("3、1-2次/周",2,false));
        subjectList2.add(new SleepQualitySubjectModel.SubjectModel("4、≥3次/周",3,false));
        subjectModel2.setSubjects(subjectList2);
        listModel.add(subjectModel2);


        SleepQualitySubjectModel subjectModel3 = new SleepQualitySubjectModel();
        subjectModel3.setSubjectTitle("近1个月，您常感到困倦，做事情的精力不足吗？");
        List<SleepQualitySubjectModel.SubjectModel> subjectList3 = new ArrayList<>();
        subjectList3.add(new SleepQualitySubjectModel.SubjectModel("1、没有",0,false));
        subjectList3.add(new SleepQualitySubjectModel.SubjectModel("2、偶尔有",1,false));
        subjectList3.add(new SleepQualitySubjectModel.SubjectModel("3、有时有",2,false));
        subjectList3.add(new SleepQualitySubjectModel.SubjectModel("4、经常",3,false));
        subjectModel3.setSubjects(subjectList3);
        listModel.add(subjectModel3);


        SleepQualitySubjectModel subjectModel4 = new SleepQualitySubjectModel();
        subjectModel4.setSubjectTitle("近1个月，有没有因为冷，热，痛疼而影响睡眠的烦恼");
        List<SleepQualitySubjectModel.SubjectModel> subjectList4 = new ArrayList<>();
        subjectList4.add(new SleepQualitySubjectModel.SubjectModel("1、无",0,false));
        subjectList4.add(new SleepQualitySubjectModel.SubjectModel("2、<1次/周",1,false));
        subjectList4.add(new SleepQualitySubjectModel.SubjectModel("3、1-2次/周",2,false));
        subjectList4.add(new SleepQualitySubjectModel.SubjectModel("4、≥3次/周",3,false));
        subjectModel4.setSubjects(subjectList4);
        listModel.add(subjectModel4);

        // setAutoDismiss(false) keeps the dialog open after a choice, so both listener callbacks
        // must dismiss it themselves.
        new BottomSleepQualitySubjectDialog.Builder(getContext())
                .setList(listModel)
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new BottomSleepQualitySubjectDialog.OnListener<Object>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int remark1, Object remark2) {
                        // remark2 arrives as Object and is cast to int, so it must be an Integer.
                        // Otherwise this throws before doSubjectTest and dismiss run.
                        int iRemark2 = (int) remark2;
                        // The dialog is dismissed even when doSubjectTest returns early with the
                        // no-record toast.
                        doSubjectTest(remark1, iRemark2);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 睡眠问卷测试上报
     *
     * 评分规则：以100分为基础，按入睡耗时、睡眠时长及问卷得分累计扣分点，
     * 每个扣分点扣5分，再加上 0-4 的随机分
     */
    @CheckNet
    private void doSubjectTest(int remark1, int remark2) {
        // The request object is built before the id check, so it is discarded when no record is
        // stored.
        UploadSleepLogScoreApi uploadSleepLogScoreApi = new UploadSleepLogScoreApi();
        // iSleepId is the id of the first record from the last query. It stays 0 if the query
        // failed or returned no records, and then there is no record to score.
        if (iSleepId == 0) {
            toast("暂无睡眠记录");
            return;
        }
        uploadSleepLogScoreApi.setId(iSleepId);
        Random random = new Random();
        int randomInt = random.nextInt(5);      // 自动生成一个 0-4 的随机数
        // iTotalScore has no initial value but is assigned exactly once below, which keeps it
        // effectively final for use inside the upload callback.
        int iTotalScore, iDaysPoint = 0;
        // iLongTime adds 0 to 3 deduction points on top of the questionnaire total remark2: 60
        // minutes or more gives 3, 31 to 59 gives 2, 16 to 30 gives 1, and under 16 gives 0.
        if (iLongTime >= 60) {
            iDaysPoint = remark2 + 3;
        } else if (iLongTime >= 31) {
            iDaysPoint = remark2 + 2;
        } else if (iLongTime >= 16) {
            iDaysPoint = remark2 + 1;
        } else {
            iDaysPoint = remark2 + 0;
        }

        // More than 7 hours adds nothing, 6 to 7 hours adds 1, 5 to under 6 adds 2, and under 5
        // adds 3. Exactly 7.0 falls into the ">= 6" branch.
        if (fLongSleepTime > 7) {
            iDaysPoint = iDaysPoint + 0;
        } else if (fLongSleepTime >= 6) {
            iDaysPoint = iDaysPoint + 1;
        } else if (fLongSleepTime >= 5) {
            iDaysPoint = iDaysPoint + 2;
        } else {
            iDaysPoint = iDaysPoint + 3;
        }

        // The score starts at 100, loses 5 per deduction point and gains 0 to 4 at random. For
        // example, an iLongTime of 40 gives +2 and an fLongSleepTime of 6.5 gives +1. With a
        // remark2 of 5 that makes 8 points, so the score is 100 - 40 + (0..4), which is 60 to 64.
        // It can fall below zero when remark2 is large.
        iTotalScore = 100 - iDaysPoint * 5 + randomInt;

        // The score is sent as an int and both remarks as decimal strings, so 2 becomes "2".
        uploadSleepLogScoreApi.setScore(iTotalScore);
        uploadSleepLogScoreApi.setRemark1("" + remark1);
        uploadSleepLogScoreApi.setRemark2("" + remark2);

        EasyHttp.post(this)
                .api(uploadSleepLogScoreApi)
                .request(new HttpCallback<HttpData<UploadSleepLogScoreApi.UploadSleepLogScoreModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<UploadSleepLogScoreApi.UploadSleepLogScoreModel> result, boolean isCache) {
                        try {
                            if (result.getCode() == 200) {
                                // NumberAnswer is set to true on every successful upload.
                                MMKVUtils.get().setBoolean("NumberAnswer", true);
                                llToSelfEvaluate.setVisibility(View.GONE);
                                // This mapping defaults to 良好 for any remark1 other than 1 to 3,
                                // unlike initData, which shows "-" for codes it does not know.
                                String sLevel = "良好";
                                if (remark1 == 1) {
                                    sLevel = "轻微";
                                } else if (remark1 == 2) {
                                    sLevel = "严重";
                                } else if (remark1 == 3) {
                                    sLevel = "很严重";
                                }
                                MMKVUtils.get().setString("DayTime", sLevel);
                                tvDaytime.setText(sLevel);

                                // Every int lands in one of these branches, so "-" never survives
                                // here; the thresholds match those in initData.
                                String sLevelStatus = "-";
                                if (remark2 > 16) {
                                    sLevelStatus = "很差";
                                } else if (remark2 > 11) {
                                    sLevelStatus = "一般";
                                } else if (remark2 > 6) {
                                    sLevelStatus = "还行";
                                } else {
                                    sLevelStatus = "很好";
                                }
                                MMKVUtils.get().setString("SleepLevel", sLevelStatus);
                                tvSleepStatusLevel.setText(sLevelStatus);
                                // Shows the locally computed score that was uploaded, not a value
                                // read from the response.
                                tvAssessScore.setText(String.valueOf(iTotalScore));
                            } else {
                                // Non-200 codes get the same expired-login check and
                                // server-message toast as in initData.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }

                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

}
