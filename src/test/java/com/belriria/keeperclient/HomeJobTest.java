/*
 * Drives the home screen in Robolectric against a StandInBackend that startBackend starts once
 * from the shipped stub data, with vital-sign readings and last night's sleep durations added, and
 * points the app at through a system property. Before each test the seed account's session is
 * written into MMKVUtils and its device is marked online, so each test opens MainActivity logged
 * in unless it overwrites those keys. The tests read NurseFragment views, switch tabs through the
 * navigation RecyclerView, and count backend hits on the sign endpoint to see when card data is
 * polled, stopped, withheld from visitors and cut off by an expired token. Small helpers open the
 * activity the app started, find a fragment's view, and record the strings a custom view draws.
 */
package com.belriria.keeperclient;

import static com.belriria.keeperclient.Screen.tap;
import static com.belriria.keeperclient.Screen.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState.Account;
import com.belriria.keeperclient.ui.activity.CareforInstantActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SystemPermissionSettingActivity;
import com.belriria.keeperclient.ui.fragment.NurseFragment;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Job: the home screen, its tabs and the care cards of the 护理 tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * Seed account mobile, used by the per-test login and by the token expiry step of the polling
     * test.
     */
    private static final String MOBILE = "13800138000";
    /**
     * Path of the sign-reading request; tests compare backend.hits on it before and after a step,
     * so a count that does not move shows no request was sent.
     */
    private static final String SIGNS = "/healthcare-app/api/healthcare/getLastSignInfo";
    /**
     * One backend for the whole class and never reset between tests, so accounts added in one test
     * stay there for the tests that run after it.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The shipped data with one heart and one breath reading of last night (always in the past).
        JsonObject root = JsonParser.parseString(Files.readString(Paths.get("stubs/standin-data.json"))).getAsJsonObject();
        // The two lists are added under the root's "signs" key, replacing whatever the shipped
        // data held there; each holds a single reading, which is why the card must show exactly 72
        // and 16.
        JsonObject signs = new JsonObject();
        signs.add("heart", JsonParser.parseString("[{\"signValue\":72,\"gatherTime\":\"{today-1} 23:00:00\"}]"));
        signs.add("breathing", JsonParser.parseString("[{\"signValue\":16,\"gatherTime\":\"{today-1} 23:00:00\"}]"));
        root.add("signs", signs);
        // Last night's 8 hours: 1800 s awake, 12800 s light, 8200 s deep and 6000 s REM sleep.
        JsonObject night = root.getAsJsonObject("sleepQuality");
        // The four durations sum to 1800 + 12800 + 8200 + 6000 = 28800 s, which the ring divides
        // by: light 12800/28800 ≈ 44.4 %, REM 6000/28800 ≈ 20.8 %, awake 1800/28800 = 6.25 % and
        // deep 8200/28800 ≈ 28.5 %, drawn rounded as 44 %, 21 %, 6 % and 28 %.
        night.addProperty("longtime", "1800");
        night.addProperty("longShallowSleeptime", "12800");
        night.addProperty("longDeepSleeptime", "8200");
        night.addProperty("longEyeMovementtime", "6000");
        // The edited JSON goes to a temporary file, so the shipped stub file on disk is left
        // unchanged and the backend runs on the copy.
        Path data = Files.createTempFile("home", ".json");
        Files.writeString(data, root.toString());
        backend = StandInBackend.start(0, data);
        // The system property named by AppApplication.HOST_SETTING hands the backend's base URL to
        // the app; it is set before any activity is built, so every request the tests trigger goes
        // to this backend.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() {
        // Runs before every test, so each test begins with the seed session even when an earlier
        // test blanked the token or set the visitor uid.
        logIn(MOBILE);
        // Re-marking the device online each time gives every test the same device state whatever
        // an earlier test left.
        backend.setDeviceOnline(backend.deviceOf(MOBILE).sn, true);
    }

    /**
     * Writes the MMKV keys of a logged-in session so screens opened afterwards act as logged in
     * without the login page. The token is whatever the backend holds for the mobile at that
     * moment, which is why the empty-device test logs its account in over HTTP first.
     */
    private static void logIn(String mobile) {
        Account account = backend.account(mobile);
        MMKVUtils store = MMKVUtils.get();
        store.setString("LoginToken", backend.tokenOf(mobile));
        store.setString("LoginMobile", mobile);
        store.setInt("MemberId", account.memberId);
        store.setInt("LoginUid", account.uid);
    }

    @Test
    public void homeTabShowsHeartRateAndSleepScore() throws Exception {
        // MainActivity.start only launches through the application; follow picks up that started
        // intent and builds the activity from it.
        MainActivity.start(RuntimeEnvironment.getApplication());
        MainActivity main = follow(MainActivity.class).get();
        // The card texts below come from the responses, so the requests must finish before any
        // view is read.
        waitForRequests();
        View nurse = fragment(main, NurseFragment.class);
        assertEquals("72次/分", text(nurse, R.id.tv_heart_rate_times));
        assertEquals("心率平稳", text(nurse, R.id.tv_heart_rate_status));
        assertEquals("16次/分", text(nurse, R.id.tv_breath_times));
        // The sleep ring: light, REM, awake and deep sleep shares of the whole night, then the score.
        List<String> ring = drawnTexts(nurse.findViewById(R.id.rsv_sleep_chart));
        // Only the first five drawn strings are compared, while the whole list is the failure
        // message, so a mismatch shows everything the ring drew.
        assertEquals(ring.toString(), List.of("44%", "21%", "6%", "28%", "85"), ring.subList(0, 5));
        assertEquals("睡眠: 22:58-06:35   夜醒: 2次", text(nurse, R.id.tv_sleep_time));
        assertEquals("有人护理", text(nurse, R.id.tv_time));
        assertEquals(View.VISIBLE, nurse.findViewById(R.id.iv_weather).getVisibility());
        // The routine card: yesterday's seven segments as the usual row under today's.
        assertEquals(7, ((ViewGroup) nurse.findViewById(R.id.ll_daily_view)).getChildCount());
        assertTrue(((ViewGroup) nurse.findViewById(R.id.ll_today_view)).getChildCount() > 0);

        // Tabs turn the pager.
        ViewPager pager = main.findViewById(R.id.svp_main_pager);
        // tabs() idles first so the RecyclerView has laid out its items;
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        tabs(main).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, pager.getCurrentItem());

        // The video card asks for a token and opens the live picture with it.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        tap(fragment(main, NurseFragment.class).findViewById(R.id.fl_nurse_instant));
        waitForRequests();
        Intent care = shadowOf(main).getNextStartedActivity();
        assertEquals(CareforInstantActivity.class.getName(), care.getComponent().getClassName());
        assertEquals("keeper_8C1F64A2B7E0", care.getStringExtra("ChannelName"));
        // Only the token's 006 prefix is checked, since its remaining characters come from the
        // backend at run time.
        assertTrue(care.getStringExtra("YOUR_AGORA_TOKEN").startsWith("006"));

        // Back once shows the hint, twice within the window leaves.
        Screen.idleFor(2000);
        // The first press only shows the exit hint toast and leaves the activity running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press follows with no clock advance, so it falls within the window; the
        // activity is checked after 300 ms of idling.
        main.onBackPressed();
        Screen.idleFor(300);
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationPromptAndLoginGates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Notifications reported as disabled are what make setup show the permission prompt dialog
        // checked next.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(Screen.dialog());
        // Ticking the box stores DialogPermissions as true at once, while the dialog is still
        // open.
        Screen.dialog().findViewById(R.id.tv_tick_warm).performClick();
        assertTrue(MMKVUtils.get().getBoolean("DialogPermissions", false));
        Screen.dialog().findViewById(R.id.tv_now_open).performClick();
        assertNull(Screen.dialog());
        assertEquals(SystemPermissionSettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitForRequests();
        // The tick is stored: the prompt stays away.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(Screen.dialog());

        // A visitor sees placeholders, sends no card request, and a card opens the login page.
        MMKVUtils.get().setInt("LoginUid", 0);
        // Taken before the visitor screen loads; an equal count after waitForRequests proves the
        // card skipped its sign request.
        int signs = backend.hits(SIGNS);
        MainActivity visitor = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRequests();
        View nurse = fragment(visitor, NurseFragment.class);
        assertEquals(View.VISIBLE, nurse.findViewById(R.id.rl_visitor_second).getVisibility());
        assertEquals(View.GONE, nurse.findViewById(R.id.second_have_data).getVisibility());
        assertEquals(signs, backend.hits(SIGNS));
        tap(nurse.findViewById(R.id.rl_visitor_fifth));
        assertEquals(RegisterLoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(visitor.isFinishing());

        // Without a token a tab tap opens the login page and closes the home screen.
        MMKVUtils.get().setString("LoginToken", "");
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs(loggedOut).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(RegisterLoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());
        // The pager stays on page 0, so the tab tap is refused instead of turning the pager.
        assertEquals(0, ((ViewPager) loggedOut.findViewById(R.id.svp_main_pager)).getCurrentItem());
    }

    @Test
    public void cardRulesEmptyDataPollingAndExpiry() throws Exception {
        // An account with no device: every card shows its empty state.
        backend.addAccount("13700990001", "123456");
        // Logging in over HTTP gives the backend a token for the new account, which logIn then
        // stores; getBaseUrl ends with a slash, so the path is joined without one.
        new OkHttpClient().newCall(new Request.Builder().url(backend.getBaseUrl() + "healthcare-app/api/healthcare/login")
                .post(new FormBody.Builder().add("mobile", "13700990001").add("password", "123456").build()).build()).execute().close();
        logIn("13700990001");
        ActivityController<MainActivity> empty = Robolectric.buildActivity(MainActivity.class).setup();
        waitForRequests();
        View nurse = fragment(empty.get(), NurseFragment.class);
        for (int id : new int[]{R.id.first_empty_data, R.id.fourth_empty_data, R.id.fifth_empty_data}) {
            assertEquals(View.VISIBLE, nurse.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, nurse.findViewById(R.id.fifth_have_data).getVisibility());
        // Instead of an empty-state view the heart card shows "-" and 暂无数据 in place of a rate and
        // status.
        assertEquals("-", text(nurse, R.id.tv_heart_rate_times));
        assertEquals("暂无数据", text(nurse, R.id.tv_heart_rate_status));
        // Pausing the empty screen keeps any polling of its own out of the hit counts taken below.
        empty.pause();

        // The seed account: the rates are asked again every 10 s while the tab is shown.
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitForRequests();
        // Baseline after the first load; every later count is an offset from it.
        int signs = backend.hits(SIGNS);
        // Ten seconds of clock bring exactly one more poll.
        Screen.idleFor(10000);
        waitForRequests();
        assertEquals(signs + 1, backend.hits(SIGNS));
        // Another tab: the polling stops; back on the tab it starts again.
        tabs(main).findViewHolderForAdapterPosition(1).itemView.performClick();
        // Thirty seconds on another tab would bring three polls if polling still ran; the count
        // stays at one extra.
        Screen.idleFor(30000);
        waitForRequests();
        assertEquals(signs + 1, backend.hits(SIGNS));
        tabs(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Coming back asks at once, without waiting for a 10 s interval, which gives the second
        // extra hit.
        waitForRequests();
        assertEquals(signs + 2, backend.hits(SIGNS));
        // The screen paused: no more requests.
        controller.pause();
        Screen.idleFor(30000);
        waitForRequests();
        assertEquals(signs + 2, backend.hits(SIGNS));
        // Requests sent on resume are drained but not counted; the expiry step below takes its own
        // count.
        controller.resume();
        waitForRequests();

        // The login expires: the next poll sends to the login page, and polling stops.
        backend.expireToken(MOBILE);
        Screen.idleFor(10000);
        waitForRequests();
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        // The stored token is set to the empty string, not removed: with the default null an
        // absent key would fail this check.
        assertEquals("", MMKVUtils.get().getString("LoginToken", null));
        List<String> started = new ArrayList<>();
        // Every pending started intent is collected, so the check passes wherever the login page
        // sits in the queue.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(RegisterLoginActivity.class.getName()));
        assertTrue(main.isFinishing());
        // Counted after the expiry poll; 30 more seconds bring no request, so polling ended with
        // the expired login.
        int last = backend.hits(SIGNS);
        Screen.idleFor(30000);
        waitForRequests();
        assertEquals(last, backend.hits(SIGNS));
    }

    /**
     * Takes the next activity started through the application, asserts its class, and builds and
     * sets up that activity from the same intent so its extras reach it. A missing intent fails
     * with a NullPointerException at getComponent.
     */
    private static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Returns the view of the first attached fragment of the given type; Optional.get throws
     * NoSuchElementException when none is attached.
     */
    private static View fragment(MainActivity main, Class<?> type) {
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().get().getView();
    }

    /**
     * Idles 100 ms before looking up the navigation list so its items are laid out and reachable
     * by adapter position.
     */
    private static RecyclerView tabs(Activity main) {
        Screen.idleFor(100);
        return main.findViewById(R.id.rv_main_navigation);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts a custom view draws. */
    private static List<String> drawnTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Draws the view onto a Canvas over a 400 × 400 bitmap whose drawText records the string
        // instead of painting it, in drawing order, which the ring check relies on. Only the
        // String, float, float, Paint overload is overridden, so text drawn through other drawText
        // overloads is not recorded.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
