/*
 * Shows a heart-rate detail screen: initView draws an empty bar chart of 720 thin gray columns
 * under 72 hourly labels, and initData requests heart readings with sign type "heart" from the
 * server. The request goes through queryHeartRateAllList, which runs the CheckNet network check
 * inline and calls queryHeartRateAllListBody only when a connection is present or cannot be
 * checked. On a 200 response the callback averages readings in groups of 30 and appends one bar
 * per group, plus thin gray spacer columns, to llBarChart. An empty list hides the chart and shows
 * an update hint instead. A RecyclerView bar chart holding 37 zero-valued placeholders is also set
 * up.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Application;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.CheckNetAspect;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.http.api.QueryBodyHeartRateApi;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.adapter.BarChartAdapter;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.lang.annotation.Annotation;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 *    desc   : 用户-详细-心率详情
 */
public final class BodyHeartRateActivity extends AppActivity {
    /**
     * Cached CheckNet annotation of queryHeartRateAllList, looked up by reflection on the first
     * call and shared by every instance after that.
     */
    private static Annotation queryHeartRateAllListAnnotation;
    /**
     * Static join point describing the execution of queryHeartRateAllList; built once when the
     * class loads, then used to make a fresh join point on every call.
     */
    private static JoinPoint.StaticPart queryHeartRateAllListJoinPoint = null;
    private RecyclerView rvBarChart;
    private BarChartAdapter mBarChartAdapter;
    private LinearLayoutCompat llBarChartSimulate;
    /**
     * Package-private views that the static request callback reads through its activity reference;
     * initView must set all three before a response arrives.
     */
    LinearLayoutCompat llBarChart;
    private LinearLayoutCompat llShowTime;
    LinearLayoutCompat llHaveData;
    AppCompatTextView tvDataUpdateHint;

    static {
        initJoinPoints();
    }

    /**
     * Runs once from the static initializer, so queryHeartRateAllListJoinPoint is ready before any
     * instance can call queryHeartRateAllList.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("BodyHeartRateActivity.java", BodyHeartRateActivity.class);
        queryHeartRateAllListJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "queryHeartRateAllList", "com.belriria.keeperclient.ui.activity.BodyHeartRateActivity", "", "", "", "void"), 89);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_heart_rate;
    }

    @Override
    protected void initView() {
        rvBarChart = findViewById(R.id.rv_bar_chart);
        llBarChartSimulate = findViewById(R.id.ll_bar_chart_simulate);
        llBarChart = findViewById(R.id.ll_bar_chart);
        llShowTime = findViewById(R.id.ll_show_time);
        llHaveData = findViewById(R.id.ll_have_data);
        tvDataUpdateHint = findViewById(R.id.tv_data_update_hint);
        mBarChartAdapter = new BarChartAdapter(getContext());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvBarChart.setLayoutManager(linearLayoutManager);
        // Adds 37 zero-valued placeholder items before the adapter is attached, so the
        // RecyclerView starts with that many entries.
        for (int i = 0; i < 37; i++) {
            mBarChartAdapter.addItem(new MenuItemModel(0 , 0.0F, 0));
        }
        this.rvBarChart.setAdapter(this.mBarChartAdapter);
        // 关闭默认动画
        rvBarChart.setItemAnimator(null);

        // Draws the empty gray grid and time axis; it needs llBarChartSimulate and llShowTime, so
        // it must come after the findViewById calls above.
        addHeartRateData();
    }

    @Override
    protected void initData() {
        queryHeartRateAllList();
    }

    @CheckNet
    private void queryHeartRateAllList() {
        try {
            // A new join point is made on each call from the shared static part, with this
            // activity as both this and target.
            JoinPoint joinPoint = Factory.makeJP(queryHeartRateAllListJoinPoint, this, this);
            CheckNetAspect checkNetAspect = CheckNetAspect.aspectOf();
            ProceedingJoinPoint proceedingJoinPoint = (ProceedingJoinPoint) joinPoint;
            Annotation annotation = queryHeartRateAllListAnnotation;
            // Lazy cache: getDeclaredMethod runs only while the static field is still null, so the
            // reflective lookup normally happens once.
            if (annotation == null) {
                annotation = BodyHeartRateActivity.class.getDeclaredMethod("queryHeartRateAllList").getAnnotation(CheckNet.class);
                queryHeartRateAllListAnnotation = annotation;
            }
            queryHeartRateAllListAdvice(this, joinPoint, checkNetAspect, proceedingJoinPoint, (CheckNet) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, checked or not, leaves unwrapped through rethrow; the throw keyword
            // is only there for Java's definite-return rules, because rethrow never returns.
            throw rethrow(throwable);
        }
    }

    private static final void queryHeartRateAllListAdvice(BodyHeartRateActivity activity, JoinPoint joinPoint, CheckNetAspect checkNetAspect, ProceedingJoinPoint proceedingJoinPoint, CheckNet checkNet) {
        // The request still goes ahead when the Application or ConnectivityManager is unavailable;
        // only an active network that is absent or not connected stops it, with a toast and no
        // request.
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager connectivityManager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if ((networkInfo == null || !networkInfo.isConnected())) {
                    ToastUtils.showToast(R.string.common_network_error);
                    return;
                }
            }
        }
        queryHeartRateAllListBody(activity, proceedingJoinPoint);
    }

    /**
     * Builds the query with sign type "heart" and a start and end time from DateUtils, then sends
     * it through EasyHttp.get with the activity.
     */
    private static final void queryHeartRateAllListBody(BodyHeartRateActivity activity, JoinPoint joinPoint) {
        QueryBodyHeartRateApi queryBodyHeartRateApi = new QueryBodyHeartRateApi();
        queryBodyHeartRateApi.setSignType("heart");
        queryBodyHeartRateApi.setStartTime(DateUtils.getYesterdayAgo());
        queryBodyHeartRateApi.setEndTime(DateUtils.getTomorrow());
        EasyHttp.get(activity).api(queryBodyHeartRateApi).request(new HttpCallback<QueryBodyHeartRateApi.QueryBodyHeartRateModel>(activity) {

            @Override
            public void onSucceed(QueryBodyHeartRateApi.QueryBodyHeartRateModel result, boolean cache) {
                try {
                    // Only code 200 counts as success. Other codes either send the user back to
                    // login when CommonUtils.haveLogin matches the code, or show the server's
                    // message.
                    if (result.getCode() == 200) {
                        List<QueryBodyHeartRateApi.QueryBodyHeartRateModel.DataModel> dataList = result.getData();
                        if (dataList != null && dataList.size() > 0) {
                            LogUtils.info("心率Size: " + dataList.size());
                            activity.llHaveData.setVisibility(View.VISIBLE);
                            activity.tvDataUpdateHint.setVisibility(View.GONE);

                            int dataSize = dataList.size();
                            // 每30条数据取一次平均值
                            int signValueSum = 0;
                            // The index starts at 1 so that i % 30 and i % 3 count records, not
                            // offsets, and at multiples of 30 the average bar takes the place of a
                            // gray segment. Example with 60 records: i = 3, 6, …, 27 add 9 thin
                            // gray columns, i = 30 adds the first average bar, and the pattern
                            // repeats up to i = 60. That gives 20 columns, 10 per 30 records, the
                            // same as the simulated columns per hour label. Records after the last
                            // full group of 30 add only thin columns at multiples of 3, and their
                            // sum is never drawn.
                            for (int i = 1; i <= dataSize; i++) {
                                QueryBodyHeartRateApi.QueryBodyHeartRateModel.DataModel dataModel = dataList.get(i - 1);
                                signValueSum = signValueSum + dataModel.getSignValue();
                                if (i % 30 == 0) {
                                    // Integer division truncates: a group summing to 2165 gives a
                                    // bar height of 72. The sum is reset after each group.
                                    int barHeight = signValueSum/30;
                                    // Only the gather time of the group's 30th record is kept, and
                                    // it is used only in the log line.
                                    String startDate = dataModel.getGatherTime();
                                    signValueSum = 0;
                                    LogUtils.info("初始日期: " + startDate + ", 平均值: " + barHeight);
                                    // 添加平均值条形
                                    activity.llBarChart.addView(activity.addBarChartView(barHeight));
                                } else if (i % 3 == 0) {
                                    // 添加灰色细段
                                    activity.llBarChart.addView(activity.addBarChartView(0));
                                }
                            }
                        } else {
                            activity.llHaveData.setVisibility(View.GONE);
                            activity.tvDataUpdateHint.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (CommonUtils.haveLogin(result.getCode())) {
                            CommonUtils.backLogin(activity.getContext());
                            activity.toast("登录已过期");
                        } else {
                            activity.toast(result.getMessage());
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the result, such as a null result or view, is
                    // logged and swallowed, so the screen stays as it was.
                    LogUtils.err(e.toString());
                }
            }
        });
    }

    private void addHeartRateData() {
        // Clearing first makes repeated calls redraw instead of stacking. The 720 columns give 10
        // per label across the 72 hourly labels below.
        llBarChartSimulate.removeAllViews();
        for (int i = 0; i < 720; i ++) {
            llBarChartSimulate.addView(addBarChartView(0));
        }

        llShowTime.removeAllViews();
        int hour = 0;
        // Produces 72 hourly labels across three days: 00:00 to 23:00, then 00:00, 01:00 to 23:00,
        // then 00:00, 01:00 to 23:00. When hour reaches 24 it prints "00:00" and resets to 0, and the
        // hour++ below then moves it straight to 1.
        for (int i = 0; i < 72; i++) {
            if (hour > 23) {
                String timeText = "0" + 0 + ":00";
                llShowTime.addView(addTimeView(timeText));
                hour = 0;
            } else {
                if (hour > 9) {
                    String timeText = hour + ":00";
                    llShowTime.addView(addTimeView(timeText));
                } else {
                    String timeText = "0" + hour + ":00";
                    llShowTime.addView(addTimeView(timeText));
                }
            }
            hour++;
        }
    }


    /**
     * 添加一个条形，参数为条形高度；为0时显示灰色满高细段，大于100时显示渐变色
     */
    final LinearLayoutCompat addBarChartView(int barHeight) {
        // Each column is a full-height gray track with a 2 dp right gap. Its content is pinned to
        // the bottom, so a shorter bar grows upward from the baseline.
        LinearLayoutCompat barColumn = new LinearLayoutCompat(getContext());
        LinearLayoutCompat.LayoutParams barColumnLP = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
        barColumnLP.rightMargin = AutoSizeUtils.dp2px(getContext(), 2);
        barColumn.setLayoutParams(barColumnLP);
        barColumn.setOrientation(LinearLayoutCompat.VERTICAL);
        barColumn.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL); // 底部与居中
        barColumn.setBackgroundResource(R.drawable.barchart_gray_shape);

        View bar = new View(getContext());
        // A nonzero height is used directly in pixels, not dp: an average of 72 gives a 72 px cyan
        // bar, and 101 or more gives a gradient bar. Zero becomes MATCH_PARENT and fills the whole
        // track.
        if (barHeight == 0) {
            bar.setBackgroundResource(R.drawable.barchart_gray_shape);
            barHeight = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
        } else if (barHeight > 100) {
            bar.setBackgroundResource(R.drawable.barchart_gradient_shape);
        } else {
            bar.setBackgroundResource(R.drawable.barchart_cyan_shape);
        }

        // The bar is always 3 dp wide.
        LinearLayoutCompat.LayoutParams viewLP = new LinearLayoutCompat.LayoutParams(AutoSizeUtils.dp2px(getContext(), 3), barHeight);
        bar.setLayoutParams(viewLP);
        barColumn.addView(bar);
        return barColumn;
    }

    /**
     * 添加底部时间坐标
     */
    private View addTimeView(String timeStr) {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        // Each label takes 46 dp plus a 2.6 dp gap and is left-aligned; setTextSize(5) is measured
        // in sp.
        int width = AutoSizeUtils.dp2px(getContext(), 46);
        LinearLayoutCompat.LayoutParams viewLP = new LinearLayoutCompat.LayoutParams(width,  LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        viewLP.rightMargin = AutoSizeUtils.dp2px(getContext(), 2.6F);
        textView.setLayoutParams(viewLP);
        textView.setText(timeStr);
        textView.setTextSize(5);
        textView.setGravity(Gravity.START);
        textView.setTextColor(ContextCompat.getColor(getContext(),R.color.gray_font));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        return textView;
    }

    // 模拟数据
    private void simulateDate(){
        // Appends 37 hard-coded sample items to whatever the adapter already holds, then attaches
        // the adapter again so the RecyclerView rebinds.
        mBarChartAdapter.addItem(new MenuItemModel(1, 17, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 19, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(2, 34, 0));
        mBarChartAdapter.addItem(new MenuItemModel(2, 42.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(2, 34, 0));
        mBarChartAdapter.addItem(new MenuItemModel(2, 34, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 21.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 20, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 26.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(2, 30, 0));
        mBarChartAdapter.addItem(new MenuItemModel(2, 52, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 24.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 24.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 21.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 18.5F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(1, 22, 1));
        mBarChartAdapter.addItem(new MenuItemModel(0, 0F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(0, 0F, 0));
        mBarChartAdapter.addItem(new MenuItemModel(0, 0F, 0));

        rvBarChart.setAdapter(this.mBarChartAdapter);
    }

    // 将受检异常原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so it does nothing at runtime and the original throwable is
        // thrown as it is. Because the caller infers T, checked exceptions get through without a
        // throws clause.
        throw (T) thrown;
    }
}
