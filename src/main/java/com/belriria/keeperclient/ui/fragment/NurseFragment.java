package com.belriria.keeperclient.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.http.api.AppLoginStatusApi;
import com.belriria.keeperclient.http.api.BannerApi;
import com.belriria.keeperclient.http.api.DeviceTimeCheckApi;
import com.belriria.keeperclient.http.api.LinkModel;
import com.belriria.keeperclient.http.api.LinkRestModel;
import com.belriria.keeperclient.http.api.QueryCareMomentApi;
import com.belriria.keeperclient.http.api.QueryHealthCareApi;
import com.belriria.keeperclient.http.api.QueryHeartRateApi;
import com.belriria.keeperclient.http.api.QuerySleepQualityApi;
import com.belriria.keeperclient.http.api.QueryTimetableLogApi.QueryTimetableLogModel.TimetableLogBeanModel;
import com.belriria.keeperclient.http.api.QueryTimetableLogApi;
import com.belriria.keeperclient.http.api.TimetableLogModel;
import com.belriria.keeperclient.http.api.VideoAccessTokenApi;
import com.belriria.keeperclient.ui.activity.BodyBreathActivity;
import com.belriria.keeperclient.ui.activity.BodyHeartRateActivity;
import com.belriria.keeperclient.ui.activity.BodyRateVolatilityActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.NurseLogMessageActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SleepQualityAssessActivity;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.RingStatisticsView;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;

import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 首页「护理」：护理状态、体征监测、实时陪护、作息分析、睡眠质量五张卡片
 *
 * Every request answers in its own top-level callback (NurseFragmentBannerCallback through
 * NurseFragmentVideoTokenCallback), so the views and helpers they fill are package-private. A
 * visitor (LoginUid 0, or no token) sees placeholders and sends nothing.
 */
public final class NurseFragment extends TitleBarFragment<MainActivity> {

    /** Minutes of the day; the routine axis runs from 0 to this. */
    private static final int MINUTES_PER_DAY = 24 * 60;
    /** 30 minutes take 20 dp: the routine callback draws 23:30 + 20 dp as the end of the day. */
    private static final float DP_PER_MINUTE = 20f / 30f;
    /** An axis cell is never narrower than this, so its "HH:mm" label stays readable. */
    private static final float MIN_CELL_DP = 34f;

    // 卡片一：护理状态
    View firstEmptyData;
    View firstHaveData;
    TextView tvStatus;
    TextView tvStatusDate;
    ImageView ivStatusIcon;
    TextView tvTime;
    TextView tvMinute;

    // 卡片二：体征监测
    View secondEmptyData;
    View secondHaveData;
    TextView tvHeartRateTimes;
    TextView tvHeartRateStatus;
    TextView tvBreathTimes;
    TextView tvBreathStatus;
    TextView tvBodyCheckDate;
    /**
     * Sends the next heart-rate request; NurseFragmentHeartRateCallback posts it again 10 s after
     * each success and removes it on failure. It first drops any other pending copy, so two answers
     * arriving close together still leave a single polling loop, and it does nothing once the page
     * is no longer resumed.
     */
    final Runnable mRunnable = () -> {
        getHandler().removeCallbacks(this.mRunnable);
        if (isResumed() && !isVisitor()) {
            queryHeartRate();
        }
    };

    // 顶部：设备所在地的昼夜
    ImageView ivWeather;

    // 卡片三：实时陪护
    TextView tvCareInstantDate;
    ImageView ivNurseInstant;

    // 卡片四：作息分析
    View fourthEmptyData;
    View fourthHaveData;
    View rlVisitorFourth;
    View rlLoginVisitorFourth;
    TextView tvRoutineAnalysisDate;
    View rNoDailyView;
    /** Axis cells, from DataUtils.getTimeBy. */
    List<TimetableLogModel> times;
    /** Axis cuts in minutes of the day (0 first, 1440 last), from DataUtils.getScaleArrayBy. */
    List<Integer> scaleModels;
    ViewGroup mTimeView;
    ViewGroup mTodayView;
    ViewGroup mDailyView;
    ViewGroup mMidLinkView;
    /** Links between matching today and daily segments, drawn by {@link myLinkView}. */
    final List<LinkRestModel> linkRestModels = new ArrayList<>();
    TextView mLastTextView;
    View mCurrentLine;
    View mCurrentTextView;

    // 卡片五：睡眠质量
    View fifthEmptyData;
    View fifthHaveData;
    TextView tvSleepQualityDate;
    TextView tvSleepTime;
    TextView tvFallAsleepTime;
    TextView tvLightSleepTime;
    TextView tvDeepSleepTime;
    TextView tvEyeMoveTime;
    RingStatisticsView rsvSleepChart;

    private View rlVisitorFirst;
    private View rlVisitorSecond;
    private View rlVisitorThird;
    private View rlVisitorFifth;
    private View mIvNurseMessage;
    private View mLlHeartRate;
    private View mLlBreath;
    private View mLlRateVolatility;
    private View mFlNurseInstant;
    private View mLlFifthCard;
    private HorizontalScrollView mRoutineScrollView;

    /** Whether the visitor placeholders are on screen. */
    private boolean mVisitorShown;
    /** Set when a routine request is sent: the chart then scrolls once to the current time. */
    private boolean mScrollToNow;

    public static NurseFragment newInstance() {
        return new NurseFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_nurse;
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        // fitsSystemWindows keeps the content below the status bar, and the bar itself takes the
        // header colour.
        return super.createStatusBarConfig()
                .fitsSystemWindows(true)
                .statusBarColor(R.color.top_cyan_bg);
    }

    @Override
    public boolean isStatusBarEnabled() {
        // The cyan header reaches under the status bar, as on the "mine" tab.
        return true;
    }

    @Override
    protected boolean isStatusBarDarkFont() {
        // White status bar icons on the cyan header.
        return false;
    }

    @Override
    protected void initView() {
        ivWeather = findViewById(R.id.iv_weather);
        mIvNurseMessage = findViewById(R.id.iv_nurse_message);

        firstEmptyData = findViewById(R.id.first_empty_data);
        firstHaveData = findViewById(R.id.first_have_data);
        tvStatus = findViewById(R.id.tv_status);
        tvStatusDate = findViewById(R.id.tv_status_date);
        ivStatusIcon = findViewById(R.id.iv_status_icon);
        tvTime = findViewById(R.id.tv_time);
        tvMinute = findViewById(R.id.tv_minute);
        rlVisitorFirst = findViewById(R.id.rl_visitor_first);

        secondEmptyData = findViewById(R.id.second_empty_data);
        secondHaveData = findViewById(R.id.second_have_data);
        tvHeartRateTimes = findViewById(R.id.tv_heart_rate_times);
        tvHeartRateStatus = findViewById(R.id.tv_heart_rate_status);
        tvBreathTimes = findViewById(R.id.tv_breath_times);
        tvBreathStatus = findViewById(R.id.tv_breath_status);
        tvBodyCheckDate = findViewById(R.id.tv_body_check_date);
        mLlHeartRate = findViewById(R.id.ll_heart_rate);
        mLlBreath = findViewById(R.id.ll_breath);
        mLlRateVolatility = findViewById(R.id.ll_rate_volatility);
        rlVisitorSecond = findViewById(R.id.rl_visitor_second);

        tvCareInstantDate = findViewById(R.id.tv_care_instant_date);
        ivNurseInstant = findViewById(R.id.iv_nurse_instant);
        mFlNurseInstant = findViewById(R.id.fl_nurse_instant);
        rlVisitorThird = findViewById(R.id.rl_visitor_third);

        fourthEmptyData = findViewById(R.id.fourth_empty_data);
        fourthHaveData = findViewById(R.id.fourth_have_data);
        rlVisitorFourth = findViewById(R.id.rl_visitor_fourth);
        rlLoginVisitorFourth = findViewById(R.id.rl_login_visitor_fourth);
        tvRoutineAnalysisDate = findViewById(R.id.tv_routine_analysis_date);
        rNoDailyView = findViewById(R.id.tv_no_daily);
        mTimeView = findViewById(R.id.ll_time_view);
        mTodayView = findViewById(R.id.ll_today_view);
        mDailyView = findViewById(R.id.ll_daily_view);
        mMidLinkView = findViewById(R.id.fl_mid_link_view);
        mLastTextView = findViewById(R.id.tv_last_text);
        mCurrentLine = findViewById(R.id.v_current_line);
        mCurrentTextView = findViewById(R.id.v_current_marker);
        mRoutineScrollView = findViewById(R.id.hsv_routine);
        // The chart is laid out again once the routine answer has filled it: bring the current
        // time into view then.
        findViewById(R.id.rl_routine_chart).addOnLayoutChangeListener(
                (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> scrollToCurrentTime());

        mLlFifthCard = findViewById(R.id.ll_fifth_card);
        fifthEmptyData = findViewById(R.id.fifth_empty_data);
        fifthHaveData = findViewById(R.id.fifth_have_data);
        tvSleepQualityDate = findViewById(R.id.tv_sleep_quality_date);
        tvSleepTime = findViewById(R.id.tv_sleep_time);
        tvFallAsleepTime = findViewById(R.id.tv_fall_asleep_time);
        tvLightSleepTime = findViewById(R.id.tv_light_sleep_time);
        tvDeepSleepTime = findViewById(R.id.tv_deep_sleep_time);
        tvEyeMoveTime = findViewById(R.id.tv_eye_move_time);
        rsvSleepChart = findViewById(R.id.rsv_sleep_chart);
        rlVisitorFifth = findViewById(R.id.rl_visitor_fifth);

        // The visitor placeholders are clickable as well; onClick sends a visitor to the login
        // page.
        setOnClickListener(mIvNurseMessage, mLlHeartRate, mLlBreath, mLlRateVolatility, mFlNurseInstant,
                mLlFifthCard, rlVisitorFirst, rlVisitorSecond, rlVisitorThird, rlVisitorFourth, rlVisitorFifth);
    }

    @Override
    protected void initData() {
        if (isVisitor()) {
            return;
        }
        // Once per page: the banners, and telling the backend this app is in use for the device.
        queryBanner();
        setAppLoginStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cards are refreshed each time the tab comes back, e.g. after a detail page.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the tab is not in front. onResume starts it again through refresh().
        getHandler().removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroyView() {
        // A poll that is still queued is dropped before the views are torn down.
        getHandler().removeCallbacks(mRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Removed once more, so nothing queued on the handler outlives the fragment.
        getHandler().removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * A visitor entered without an account ("LoginUid" 0), or holds no token: every card request
     * would be refused as an expired login, so none is sent.
     */
    boolean isVisitor() {
        // Either a missing uid or a missing token is enough to count as a visitor.
        return MMKVUtils.get().getInt("LoginUid", 0) == 0 || !CommonUtils.hasLoginByToken();
    }

    private void refresh() {
        boolean visitor = isVisitor();
        // Placeholders are switched before any request is sent, so a visitor never sees a stale
        // data card.
        showVisitor(visitor);
        if (visitor) {
            // Switching to visitor mode also ends the heart-rate polling.
            getHandler().removeCallbacks(mRunnable);
            return;
        }
        queryDeviceTime();
        queryHealthCare();
        // Restart the heart-rate polling from a fresh request.
        getHandler().removeCallbacks(mRunnable);
        queryHeartRate();
        queryCareMoment();
        queryTimetableLog();
        querySleepQuality();
    }

    /**
     * Visitors see a login placeholder on each card instead of its data or empty state; back
     * from visitor mode, the cards start from their empty state until the answers arrive.
     */
    private void showVisitor(boolean visitor) {
        setVisible(visitor, rlVisitorFirst, rlVisitorSecond, rlVisitorThird, rlVisitorFourth, rlVisitorFifth);
        if (visitor) {
            setVisible(false, firstEmptyData, firstHaveData, secondEmptyData, secondHaveData, mFlNurseInstant,
                    fourthEmptyData, fourthHaveData, rlLoginVisitorFourth, fifthEmptyData, fifthHaveData, ivWeather);
        } else if (mVisitorShown) {
            // Runs only when leaving visitor mode. Otherwise the cards keep whatever the last
            // answers showed.
            setVisible(true, firstEmptyData, secondEmptyData, mFlNurseInstant, fourthEmptyData, fifthEmptyData);
        }
        mVisitorShown = visitor;
    }

    private static void setVisible(boolean visible, View... views) {
        for (View view : views) {
            // Views that the layout does not contain are skipped.
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Every entry below shows the cared-for person's data, which needs an account.
        if (isVisitor()) {
            goLogin();
            return;
        }
        if (view == mIvNurseMessage) {
            NurseLogMessageActivity.start(getContext());
        } else if (view == mLlHeartRate) {
            startActivity(BodyHeartRateActivity.class);
        } else if (view == mLlBreath) {
            startActivity(BodyBreathActivity.class);
        } else if (view == mLlRateVolatility) {
            startActivity(BodyRateVolatilityActivity.class);
        } else if (view == mFlNurseInstant) {
            // The live picture needs a video token first; its callback opens the care screen.
            queryVideoToken();
        } else if (view == mLlFifthCard) {
            startActivity(SleepQualityAssessActivity.class);
        }
    }

    /**
     * Same as the home tabs for a visitor: open the login page and close the home screen.
     */
    private void goLogin() {
        RegisterLoginActivity.start(getContext(), LoginFragment.class);
        finish();
    }

    @CheckNet
    private void queryBanner() {
        BannerApi api = new BannerApi();
        // Banners of the home page.
        api.setType("home");
        EasyHttp.get(this)
                .api(api)
                .request(new NurseFragmentBannerCallback(this, this));
    }

    @CheckNet
    private void setAppLoginStatus() {
        AppLoginStatusApi api = new AppLoginStatusApi();
        // The counterpart of the "no" the logout sends from the "mine" tab.
        api.setSn(MMKVUtils.get().getString("DeviceAP", ""));
        api.setType("yes");
        EasyHttp.post(this)
                .api(api)
                .request(new NurseFragmentLoginStatusCallback(this, this));
    }

    @CheckNet
    private void queryDeviceTime() {
        EasyHttp.get(this)
                .api(new DeviceTimeCheckApi())
                .request(new NurseFragmentDeviceTimeCallback(this, this));
    }

    @CheckNet
    private void queryHealthCare() {
        EasyHttp.get(this)
                .api(new QueryHealthCareApi())
                .request(new NurseFragmentHealthCareCallback(this, this));
    }

    @CheckNet
    void queryHeartRate() {
        QueryHeartRateApi api = new QueryHeartRateApi();
        // The card shows the latest heart rate and breathing together.
        api.setSignType("all");
        EasyHttp.post(this)
                .api(api)
                .request(new NurseFragmentHeartRateCallback(this, this));
    }

    @CheckNet
    private void queryCareMoment() {
        QueryCareMomentApi api = new QueryCareMomentApi();
        // Same window as the care-instant page (yesterday to tomorrow); the card shows only the
        // latest moment.
        api.setBeginStartTime(DateUtils.getYesterday());
        api.setEndStartTime(DateUtils.getTomorrow());
        api.setPageNum("1");
        api.setPageSize("1");
        api.setTitle("");
        api.setType("allday");
        EasyHttp.post(this)
                .api(api)
                .request(new NurseFragmentCareMomentCallback(this, this));
    }

    @CheckNet
    private void queryTimetableLog() {
        // The callback appends the axis, bars and links, so the previous chart goes first.
        mTimeView.removeAllViews();
        mTodayView.removeAllViews();
        mDailyView.removeAllViews();
        mMidLinkView.removeAllViews();
        linkRestModels.clear();
        mLastTextView.setText("");
        rNoDailyView.setVisibility(View.VISIBLE);
        mScrollToNow = true;
        EasyHttp.get(this)
                .api(new QueryTimetableLogApi())
                .request(new NurseFragmentTimetableLogCallback(this, this));
    }

    @CheckNet
    private void querySleepQuality() {
        EasyHttp.post(this)
                .api(new QuerySleepQualityApi())
                .request(new NurseFragmentSleepQualityCallback(this, this));
    }

    @CheckNet
    private void queryVideoToken() {
        VideoAccessTokenApi api = new VideoAccessTokenApi();
        // Type "4" as on the video chat page; call type 1 is watching the live picture.
        api.setType("4");
        api.setCallType(1);
        EasyHttp.get(this)
                .api(api)
                .request(new NurseFragmentVideoTokenCallback(this, this));
    }

    // ------------------------------------------------------------------ routine chart

    /**
     * One cell of the time axis: its "HH:mm" label at a tick, as wide as the axis between this
     * time and interval minutes later.
     */
    View restTimeLayout(String time, int interval) {
        Context context = getContext();
        // An unreadable time starts the cell at 00:00, and a negative interval gives a cell of
        // zero width.
        int from = Math.max(0, minuteOfDay(time));
        // The width is a difference of rounded pixel positions, so the cell widths add up exactly
        // to the rounded end of the axis without drifting.
        int width = pxOf(positionOfMinute(from + Math.max(0, interval))) - pxOf(positionOfMinute(from));

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        View tick = new View(context);
        tick.setBackgroundColor(ContextCompat.getColor(context, R.color.nurse_axis_tick));
        // Half a dp wide, but at least 1 px: at density 1, dptopx(1) / 2 is 0.
        LinearLayout.LayoutParams tickParams = new LinearLayout.LayoutParams(Math.max(1, dptopx(1) / 2), dptopx(6));
        tickParams.gravity = Gravity.BOTTOM;
        cell.addView(tick, tickParams);

        TextView label = new TextView(context);
        label.setText(time);
        label.setSingleLine(true);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        label.setTextColor(ContextCompat.getColor(context, R.color.gray_font));
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setPadding(dptopx(2), 0, 0, 0);
        // The label takes the rest of the cell after the tick.
        cell.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        return cell;
    }

    /**
     * One routine segment in a row of bars: the gap since the previous segment's end
     * (preEndTime, "0" for the first) as its left margin, then a bar coloured by its type. An end
     * at 00:00 closes the day. A segment running over midnight is cut at the edge of the day: as
     * the first of its row it shows from 00:00 to its end, later from its start to 24:00.
     */
    View restTodayView(TimetableLogBeanModel item, String preEndTime) {
        Context context = getContext();
        boolean first = "0".equals(preEndTime);
        int start = Math.max(0, minuteOfDay(item.getStarttime()));
        int end = minuteOfDay(item.getEndtime());
        // An unreadable end gives a zero-width bar at the start time.
        if (end < 0) {
            end = start;
        } else if (end == 0 && start > 0) {
            end = MINUTES_PER_DAY;
        } else if (end < start) {
            if (first) {
                start = 0;
            } else {
                end = MINUTES_PER_DAY;
            }
        }
        // An unreadable previous end counts as 00:00.
        int previous = first ? 0 : Math.max(0, minuteOfDay(preEndTime));

        // Margin and width are both differences of rounded pixel positions. The margins and widths
        // of a row therefore add up to the pixel position of its last end, and the bars line up
        // with the axis cells.
        int leftMargin = pxOf(positionOfMinute(start)) - pxOf(positionOfMinute(previous));
        int width = pxOf(positionOfMinute(end)) - pxOf(positionOfMinute(start));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        bar.setBackgroundColor(ContextCompat.getColor(context, typeColorRes(item.getTimetabtype())));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.max(0, width), ViewGroup.LayoutParams.MATCH_PARENT);
        params.leftMargin = leftMargin;
        bar.setLayoutParams(params);

        int icon = typeIconRes(item.getTimetabtype());
        // The 14 dp icon is added only when the bar is at least 16 dp wide.
        if (icon != 0 && width >= dptopx(16)) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(icon);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            bar.addView(imageView, new LinearLayout.LayoutParams(dptopx(14), dptopx(14)));
        }
        return bar;
    }

    /**
     * Index ranges where today's and the daily routine have the same kind of segment at the same
     * position. Start and end are inclusive and lie below the size of both lists, since the
     * caller reads both at each index; consecutive matches form one range.
     */
    List<LinkModel> compareData(List<TimetableLogBeanModel> daily, List<TimetableLogBeanModel> today) {
        List<LinkModel> links = new ArrayList<>();
        if (daily == null || today == null) {
            return links;
        }
        // Only indexes present in both lists are compared. For example, today [A, B, C, C] and
        // daily [A, X, C, C, D] compare indexes 0 to 3 and give the ranges (0, 0) and (2, 3).
        int count = Math.min(daily.size(), today.size());
        int rangeStart = -1;
        for (int i = 0; i < count; i++) {
            TimetableLogBeanModel one = today.get(i);
            TimetableLogBeanModel two = daily.get(i);
            // A null item or an empty type never matches, so it ends any open range.
            boolean same = one != null && two != null
                    && !TextUtils.isEmpty(one.getTimetabtype())
                    && TextUtils.equals(one.getTimetabtype(), two.getTimetabtype());
            if (same && rangeStart < 0) {
                rangeStart = i;
            } else if (!same && rangeStart >= 0) {
                links.add(new LinkModel(rangeStart, i - 1));
                rangeStart = -1;
            }
        }
        // Closes a range that is still open at the last compared index.
        if (rangeStart >= 0) {
            links.add(new LinkModel(rangeStart, count - 1));
        }
        return links;
    }

    /**
     * x of a "yyyy-MM-dd HH:mm:ss" time on the routine axis, in dp from its start (00:00). Only
     * the clock time counts; 00:00 is the start of the axis.
     */
    float calculatePostion(String time) {
        // An unreadable time is placed at the start of the axis.
        return positionOfMinute(Math.max(0, minuteOfDay(time)));
    }

    int dptopx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The axis is cut at every time of the answer (scaleModels); each cell takes 2/3 dp per
     * minute but at least MIN_CELL_DP, and a time inside a cell is placed proportionally.
     */
    private float positionOfMinute(float minute) {
        // Minutes outside 0 to 1440 are clamped onto the axis.
        minute = Math.max(0, Math.min(MINUTES_PER_DAY, minute));
        List<Integer> scale = scaleModels;
        // With fewer than two cuts, the plain 2/3 dp per minute applies: 08:00 (480) is at 320 dp.
        if (scale == null || scale.size() < 2) {
            return minute * DP_PER_MINUTE;
        }
        float x = 0;
        for (int i = 0; i < scale.size() - 1; i++) {
            int from = scale.get(i);
            int to = scale.get(i + 1);
            // Repeated or descending cuts are skipped. This also keeps the division below from
            // dividing by zero.
            if (to <= from) {
                continue;
            }
            // Example with cuts 0, 30, 480 and 1440. The 30-minute cell would be 20 dp and is
            // raised to 34 dp. The cell from 30 to 480 is 300 dp, and the last cell is 640 dp, so
            // the axis is 974 dp long. Minute 255 lands at 34 + 300 × 225 / 450 = 184 dp.
            float width = Math.max(MIN_CELL_DP, (to - from) * DP_PER_MINUTE);
            // A minute exactly on a cut lands at the end of the cell before it, which is the same
            // x as the start of the next cell.
            if (minute <= to) {
                return x + width * Math.max(0, minute - from) / (to - from);
            }
            x += width;
        }
        // Minutes past the last cut are placed at the end of the last cell.
        return x;
    }

    /** Full length of the axis, in dp. */
    private float axisWidth() {
        return positionOfMinute(MINUTES_PER_DAY);
    }

    private int pxOf(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Minute of the day of "yyyy-MM-dd HH:mm:ss" (or "HH:mm"), -1 when it cannot be read.
     */
    private static int minuteOfDay(String time) {
        if (time == null) {
            return -1;
        }
        String clock = time.trim();
        // Only the text after the last space is read, so any date part is ignored.
        int space = clock.lastIndexOf(' ');
        if (space >= 0) {
            clock = clock.substring(space + 1);
        }
        String[] parts = clock.split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            // Hour 24 is accepted so that "24:00" gives 1440. Any later time, such as 24:30, is
            // capped at 1440.
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return -1;
            }
            return Math.min(MINUTES_PER_DAY, hour * 60 + minute);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Colour of a routine type; the same as in the timetable list. */
    private static int typeColorRes(String type) {
        if (TextUtils.equals("rest_sleep", type)) {
            return R.color.brand_cyan;
        } else if (TextUtils.equals("leave_activity", type)) {
            return R.color.brand_yellow;
        } else if (TextUtils.equals("leave_room", type)) {
            return R.color.time_able_bg1;
        } else if (TextUtils.equals("semireclining_rest", type)) {
            return R.color.time_able_bg2;
        } else if (TextUtils.equals("night_leave_bed", type)) {
            return R.color.time_able_bg3;
        }
        return R.color.chart_gray;
    }

    /** Icon of a routine type, 0 for an unknown one; the same as in the timetable list. */
    private static int typeIconRes(String type) {
        if (TextUtils.equals("rest_sleep", type)) {
            return R.mipmap.ic_time_rest;
        } else if (TextUtils.equals("leave_activity", type)) {
            return R.mipmap.ic_time_night_leave_bed;
        } else if (TextUtils.equals("leave_room", type)) {
            return R.mipmap.ic_time_leave_room;
        } else if (TextUtils.equals("semireclining_rest", type)) {
            return R.mipmap.ic_time_half_lie;
        } else if (TextUtils.equals("night_leave_bed", type)) {
            return R.mipmap.ic_time_leave_bed;
        }
        return 0;
    }

    /**
     * Once per routine answer, scrolls the chart so that the current-time line is in the middle.
     */
    private void scrollToCurrentTime() {
        // Called on every layout change of the chart. It waits until the axis is filled and the
        // line is placed through RelativeLayout params, and then scrolls only once per answer.
        if (!mScrollToNow || mTimeView == null || mTimeView.getChildCount() == 0
                || !(mCurrentLine.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        mScrollToNow = false;
        // For example, a line at 600 px in a 400 px wide scroll view gives a scroll of 400 px,
        // which puts the line in the middle.
        int x = ((RelativeLayout.LayoutParams) mCurrentLine.getLayoutParams()).leftMargin
                - mRoutineScrollView.getWidth() / 2;
        // Posted so that the scroll runs after the current layout pass. A negative x near the
        // start of the day becomes 0.
        mRoutineScrollView.post(() -> mRoutineScrollView.scrollTo(Math.max(0, x), 0));
    }

    /**
     * Band between the today and daily rows: for each linked pair of segments, a translucent
     * shape in the segment's colour from today's bar (y startY) down to the daily bar (y endY).
     * Positions in the models are in dp.
     */
    class myLinkView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        myLinkView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            float density = getResources().getDisplayMetrics().density;
            // As wide as the whole axis, so that x values in dp line up with the bars above and
            // below. The band is 16 dp high, and resolveSize lets an exact size from the parent
            // take precedence.
            int width = Math.round(axisWidth() * density);
            int height = Math.round(16 * density);
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float density = getResources().getDisplayMetrics().density;
            for (LinkRestModel link : linkRestModels) {
                float x1 = link.getStartX() * density;
                float y1 = link.getStartY() * density;
                float x2 = link.getEndX() * density;
                float y2 = link.getEndY() * density;
                float w1 = link.getTodayWidth() * density;
                float w2 = link.getDailyWidth() * density;
                mPath.reset();
                // A four-sided shape: its top edge runs along today's bar and its bottom edge
                // along the daily bar.
                mPath.moveTo(x1, y1);
                mPath.lineTo(x1 + w1, y1);
                mPath.lineTo(x2 + w2, y2);
                mPath.lineTo(x2, y2);
                mPath.close();
                // The colour comes from the link's type, and an unknown type is drawn in grey.
                int color = ContextCompat.getColor(getContext(), typeColorRes(link.getType()));
                // An alpha of 0x80 is 128 of 255, about half opacity.
                mPaint.setColor(ColorUtils.setAlphaComponent(color, 0x80));
                canvas.drawPath(mPath, mPaint);
            }
        }
    }
}
