/*
 * Runs the report screens end to end against a local HTTP backend. The backend is started once for
 * the class from the shipped JSON data, extended with generated vital-sign readings and messages,
 * and its base URL is set as a system property. Before each test the login values for one account
 * are written to MMKV. Screens are then opened from the main activity's cards or built directly,
 * waitForRequests lets their calls finish, and assertions read the rendered views, the toasts and
 * what the backend stored. The static backend and the account counter are shared by all tests and
 * helpers.
 */
package com.belriria.keeperclient;

import static com.belriria.keeperclient.Screen.tap;
import static com.belriria.keeperclient.Screen.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState.Account;
import com.belriria.keeperclient.ui.activity.BodyBreathActivity;
import com.belriria.keeperclient.ui.activity.BodyHeartRateActivity;
import com.belriria.keeperclient.ui.activity.BodyRateVolatilityActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.NurseLogMessageActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SleepQualityAssessActivity;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Job: the health reports and messages the home cards open. */
@RunWith(RobolectricTestRunner.class)
public class HealthReportJobTest {

    /**
     * logIn reads this account's member id and uid from the backend, so it must exist in the data
     * file.
     */
    private static final String MOBILE = "13800138000";
    private static StandInBackend backend;
    /**
     * Counts the device-less accounts made so far, so each one gets a new mobile within the run.
     */
    private static int accounts;

    /**
     * The shipped data, with 65 heart and breath readings two minutes apart last night (30 at the
     * first value, 30 at the second, 5 at the third) and 53 messages.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        // The path is relative, so it resolves against the test's working directory.
        JsonObject root = JsonParser.parseString(Files.readString(Paths.get("stubs/standin-data.json"))).getAsJsonObject();
        JsonObject signs = new JsonObject();
        signs.add("heart", readings(70, 90, 100));
        signs.add("breathing", readings(15, 18, 20));
        root.add("signs", signs);
        JsonArray messages = new JsonArray();
        for (int i = 0; i < 53; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("id", 9100 + i);
            // The hour and minute come from i / 60 and i % 60; for example, i = 52 gives 00:52:00.
            // The date part is the literal {today-1} token.
            message.addProperty("updateTime", String.format("{today-1} %02d:%02d:00", i / 60, i % 60));
            // Indices 0–4 are danger_notice (five), 5–6 are system_notice, and the other 46 are
            // push_notice.
            message.addProperty("messageType", i < 5 ? "danger_notice" : i < 7 ? "system_notice" : "push_notice");
            message.addProperty("messageContent", "消息" + i);
            messages.add(message);
        }
        root.add("messages", messages);
        // Written to a temporary file so the shipped data file is left unchanged.
        Path data = Files.createTempFile("reports", ".json");
        Files.writeString(data, root.toString());
        backend = StandInBackend.start(0, data);
        // Passes the backend's base URL under the application's host setting key, before any
        // screen is built.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    private static JsonArray readings(int... values) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < 65; i++) {
            JsonObject reading = new JsonObject();
            // i / 30 picks the value and min caps it at index 2: readings 0–29 take the first
            // value, 30–59 the second, and 60–64 the third. Readings are two minutes apart, so the
            // last one, i = 64, falls at 128 minutes, 02:08:00.
            reading.addProperty("signValue", values[Math.min(i / 30, 2)]);
            reading.addProperty("gatherTime", String.format("{today-1} %02d:%02d:00", i * 2 / 60, i * 2 % 60));
            out.add(reading);
        }
        return out;
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() {
        // loggedInWithoutDevice and the refused-refresh test replace LoginToken, so writing all
        // four values here restores this account before each test.
        Account account = backend.account(MOBILE);
        MMKVUtils store = MMKVUtils.get();
        store.setString("LoginToken", backend.tokenOf(MOBILE));
        store.setString("LoginMobile", MOBILE);
        store.setInt("MemberId", account.memberId);
        store.setInt("LoginUid", account.uid);
    }

    @Test
    public void heartBreathAndVolatilityChartsFromTheHomeCards() throws Exception {
        Activity heart = fromHomeCard(R.id.ll_heart_rate, BodyHeartRateActivity.class);
        waitForRequests();
        // One averaged bar per 30 readings and a grey column per 3 readings between them.
        assertEquals(List.of(70, 90), bars(heart));
        // This count holds the bars and the grey columns together; bars() tells them apart by
        // height.
        assertEquals(21, ((ViewGroup) heart.findViewById(R.id.ll_bar_chart)).getChildCount());
        assertTrue(heart.findViewById(R.id.ll_bar_chart).isShown());

        Activity breath = fromHomeCard(R.id.ll_breath, BodyBreathActivity.class);
        waitForRequests();
        assertEquals(List.of(15, 18), bars(breath));
        assertEquals(21, ((ViewGroup) breath.findViewById(R.id.ll_bar_chart)).getChildCount());
        assertTrue(breath.findViewById(R.id.ll_bar_chart).isShown());

        Activity volatility = fromHomeCard(R.id.ll_rate_volatility, BodyRateVolatilityActivity.class);
        assertEquals(37, ((RecyclerView) volatility.findViewById(R.id.rv_bar_chart)).getAdapter().getItemCount());

        // No readings: the hint instead of the chart; an expired login goes to the login page.
        String mobile = loggedInWithoutDevice();
        breath = Robolectric.buildActivity(BodyBreathActivity.class).setup().get();
        waitForRequests();
        assertEquals(View.VISIBLE, breath.findViewById(R.id.tv_data_update_hint).getVisibility());
        assertTrue(bars(breath).isEmpty());
        // Once the backend drops this token, the next request is refused. The screen then toasts
        // and starts the login page, which is read back through the activity's shadow.
        backend.expireToken(mobile);
        heart = Robolectric.buildActivity(BodyHeartRateActivity.class).setup().get();
        waitForRequests();
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterLoginActivity.class.getName(), shadowOf(heart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sleepAssessmentAveragesAndScoreUpload() throws Exception {
        Activity sleep = fromHomeCard(R.id.ll_fifth_card, SleepQualityAssessActivity.class);
        waitForRequests();
        // Averages of the ten logs: 1050 s to fall asleep, 25524 s asleep of 28194 s in bed.
        assertEquals("17分钟", text(sleep, R.id.tv_to_sleep_time));
        assertEquals("7.09小时", text(sleep, R.id.tv_long_sleep_time));
        assertEquals("90%", text(sleep, R.id.tv_sleep_efficiency));
        // No score has been uploaded yet, so the score shows a dash and the self-evaluation entry
        // is visible.
        assertEquals("-", text(sleep, R.id.tv_assess_score));
        assertEquals(View.VISIBLE, sleep.findViewById(R.id.ll_to_self_evaluate).getVisibility());
        // The log is headed by last night's month, with one 月.
        Calendar night = Calendar.getInstance();
        // The heading uses yesterday's month, so near the start of a month it differs from
        // today's.
        night.add(Calendar.DAY_OF_MONTH, -1);
        Screen.idleFor(100);
        RecyclerView months = sleep.findViewById(R.id.rcy_query_sleep_log);
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(night.getTime()),
                ((TextView) months.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_month_title)).getText().toString());
        // Ten nights are enough: no self-check prompt.
        assertNull(Screen.dialog());

        // The questionnaire: a step needs an answer; the answers 2, 1, 3, 4 give 1+0+2+3 = 6 and
        // the third (daytime) answer 2.
        tap(sleep.findViewById(R.id.ll_to_self_evaluate));
        // The step button is looked up once, since the same dialog stays shown through all the
        // steps.
        View next = Screen.dialog().findViewById(R.id.tv_next_step);
        tap(next);
        assertEquals("请至少选择1个答案", ShadowToast.getTextOfLatestToast());
        // Positions 1, 0 and 2 answer subjects one to three, with each tap moving on. Position 3
        // then answers the fourth subject, and confirm sends the result.
        for (int answer : new int[]{1, 0, 2}) {
            answer(answer);
            tap(next);
        }
        answer(3);
        tap(Screen.dialog().findViewById(R.id.tv_confirm));
        waitForRequests();
        assertNull(Screen.dialog());

        // 100 - 5 per point (6 answered + 1 for 17 minutes to fall asleep, 0 for over 7 hours) + 0..4.
        JsonObject log = backend.sleepLog(5010);
        int score = Integer.parseInt(log.get("score").getAsString());
        // 100 − 5 × 7 = 65, and the added 0 to 4 makes a range, so any score from 65 through 69 is
        // accepted.
        assertTrue(String.valueOf(score), score >= 65 && score <= 69);
        assertEquals(String.valueOf(score), text(sleep, R.id.tv_assess_score));
        // remark1 holds the third answer (2) and remark2 the total (6).
        assertEquals("2", log.get("remark1").getAsString());
        assertEquals("6", log.get("remark2").getAsString());
        assertEquals("严重", text(sleep, R.id.tv_daytime));
        assertEquals("很好", text(sleep, R.id.tv_sleep_status_level));
        // With a score stored, the entry to self-evaluate is hidden.
        assertEquals(View.GONE, sleep.findViewById(R.id.ll_to_self_evaluate).getVisibility());

        // Again from the card, changing the first answer and going back from the last: each
        // subject counts its last answer, 2+1+3+2 = 8, and the third (daytime) answer is 3.
        tap(sleep.findViewById(R.id.rl_sleep_assess));
        next = Screen.dialog().findViewById(R.id.tv_next_step);
        answer(0);
        // The second tap on subject one replaces the first, so that subject counts 2.
        answer(2);
        for (int answer : new int[]{1, 3}) {
            tap(next);
            answer(answer);
        }
        tap(next);
        answer(1);
        // Goes back to subject three and answers 3 again. Going forward, 2 then replaces the
        // earlier 1 on the fourth subject.
        tap(Screen.dialog().findViewById(R.id.tv_pre_step));
        answer(3);
        tap(next);
        answer(2);
        tap(Screen.dialog().findViewById(R.id.tv_confirm));
        waitForRequests();
        assertNull(Screen.dialog());
        log = backend.sleepLog(5010);
        assertEquals("3", log.get("remark1").getAsString());
        assertEquals("8", log.get("remark2").getAsString());
        assertEquals("很严重", text(sleep, R.id.tv_daytime));
        assertEquals("还行", text(sleep, R.id.tv_sleep_status_level));

        // No device: no log list.
        loggedInWithoutDevice();
        sleep = Robolectric.buildActivity(SleepQualityAssessActivity.class).setup().get();
        waitForRequests();
        assertEquals(View.GONE, sleep.findViewById(R.id.rcy_query_sleep_log).getVisibility());
    }

    @Test
    public void messagesByTypeWithLoadMore() throws Exception {
        Activity messages = fromHomeCard(R.id.iv_nurse_message, NurseLogMessageActivity.class);
        waitForRequests();
        ViewPager pager = messages.findViewById(R.id.vp_nurse_log_message);
        // 全部: the first 50, newest first; loading more adds the last 3, then paging stops.
        View all = page(pager, 0);
        RecyclerView list = all.findViewById(R.id.rcy_nurse_log_message);
        // 53 messages with a page of 50, so the first page holds 50.
        assertEquals(50, list.getAdapter().getItemCount());
        SmartRefreshLayout refresh = all.findViewById(R.id.refresh_layout);
        // autoLoadMore returns true when it starts loading, and settle lets the second page of 3
        // arrive.
        assertTrue(refresh.autoLoadMore());
        settle();
        assertEquals(53, list.getAdapter().getItemCount());
        // A refresh starts again from the first page.
        assertTrue(refresh.autoRefresh());
        settle();
        assertEquals(50, list.getAdapter().getItemCount());
        // Its result is not checked; this load brings back the last 3.
        refresh.autoLoadMore();
        settle();
        // This load finds nothing past the last page, so the count stays 53; only after it does
        // autoLoadMore refuse.
        assertTrue(refresh.autoLoadMore());
        settle();
        assertEquals(53, list.getAdapter().getItemCount());
        assertFalse(refresh.autoLoadMore());
        // Past the last page a pull still refreshes the list.
        assertTrue(refresh.autoRefresh());
        settle();
        assertEquals(50, list.getAdapter().getItemCount());

        // The tabs turn the pages: 重要预警 lists the five warnings.
        RecyclerView tabs = messages.findViewById(R.id.rv_nurse_log_message_navigation);
        // Idles so the tab holders are bound; findViewHolderForAdapterPosition returns null for
        // unbound positions.
        Screen.idleFor(100);
        // Clicking tab 2 moves the pager to page 2.
        tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pager.getCurrentItem());
        Screen.idleFor(100);
        View danger = page(pager, 2);
        assertEquals(5, ((RecyclerView) danger.findViewById(R.id.rcy_nurse_log_message)).getAdapter().getItemCount());
        List<String> texts = Screen.texts(danger);
        // 消息4 is the last of the five danger_notice messages, and 日常提示 must not appear on this
        // page.
        assertTrue(texts.toString(), texts.containsAll(List.of("重要预警", "消息4")) && !texts.contains("日常提示"));

        // No device: the pages say there is no message.
        loggedInWithoutDevice();
        messages = Robolectric.buildActivity(NurseLogMessageActivity.class).setup().get();
        waitForRequests();
        // Page 0 of the new screen shows the no-data view.
        assertEquals(View.VISIBLE, page(messages.findViewById(R.id.vp_nurse_log_message), 0).findViewById(R.id.tv_no_data).getVisibility());
    }

    @Test
    public void refusedRefreshClosesTheSpinner() throws Exception {
        Activity messages = Robolectric.buildActivity(NurseLogMessageActivity.class).setup().get();
        waitForRequests();
        SmartRefreshLayout refresh = page(messages.findViewById(R.id.vp_nurse_log_message), 0).findViewById(R.id.refresh_layout);
        // A token the backend does not know, set after the first load so that only the refresh is
        // refused.
        MMKVUtils.get().setString("LoginToken", "expired");
        assertTrue(refresh.autoRefresh());
        settle();
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        // After the refusal, the layout must return to None rather than stay in a refreshing
        // state.
        assertEquals(RefreshState.None, refresh.getState());
    }

    private static <T extends Activity> T fromHomeCard(int cardId, Class<T> type) throws Exception {
        // Opens the main screen and waits for its requests, then taps the card and checks that the
        // started intent names the expected class. The target is built from that intent, so any
        // extras the card added carry over.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequests();
        tap(main.findViewById(cardId));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in an account that has no device; returns its mobile. */
    private static String loggedInWithoutDevice() throws Exception {
        // The pre-increment makes every mobile in this run new, starting from counter 1.
        String mobile = "1370099000" + ++accounts;
        backend.addAccount(mobile, "123456");
        // Logs the new account in through the backend's login endpoint; the response is only
        // closed, and tokenOf then returns the token the backend holds. Only LoginToken changes,
        // so MemberId and LoginUid keep the main account's values.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(backend.getBaseUrl() + "healthcare-app/api/healthcare/login")
                .post(new okhttp3.FormBody.Builder().add("mobile", mobile).add("password", "123456").build()).build()).execute().close();
        MMKVUtils.get().setString("LoginToken", backend.tokenOf(mobile));
        return mobile;
    }

    /** Heights of the averaged bars of a chart (grey columns fill the whole height). */
    private static List<Integer> bars(Activity chart) {
        ViewGroup row = chart.findViewById(R.id.ll_bar_chart);
        List<Integer> heights = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each chart child is a group whose first child carries the bar's height. Grey columns
            // use MATCH_PARENT and are skipped.
            int height = ((ViewGroup) row.getChildAt(i)).getChildAt(0).getLayoutParams().height;
            if (height != ViewGroup.LayoutParams.MATCH_PARENT) {
                heights.add(height);
            }
        }
        return heights;
    }

    private static void answer(int position) {
        RecyclerView answers = Screen.dialog().findViewById(R.id.rv_sleep_quality_subject);
        // Idles so the current subject's answers are bound; after a step change the holder for a
        // position could otherwise be null.
        Screen.idleFor(100);
        answers.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static View page(ViewPager pager, int index) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<index>, so only
        // pages already created can be found this way.
        return ((androidx.fragment.app.FragmentActivity) pager.getContext()).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + index).getView();
    }

    /** Lets the refresh layout open, ask for its page and close again. */
    private static void settle() throws Exception {
        // The first idle lets the layout open and send its request, waitForRequests lets the reply
        // arrive, and the second idle lets the layout close.
        Screen.idleFor(1000);
        waitForRequests();
        Screen.idleFor(1000);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
