/*
 * Drives, under Robolectric and against a StandInBackend started once for the class, two screens
 * reached from the Me tab of MainActivity: the smart customer service chat, which answers typed
 * questions from the backend's FAQ, and the system permission guide, whose status labels, pager
 * pages and GIFs follow the phone brand picked on PhoneBrandActivity. Every test first stores the
 * seed account's session in MMKV, through login or openFromMeTab. Robolectric records started
 * intents instead of launching them, so helpers build the next activity from the recorded intent
 * and hand results back by hand. Glide's request tag on each image view is read to check which GIF
 * was asked for.
 */
package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.PhoneBrandActivity;
import com.belriria.keeperclient.ui.activity.SmartCustomerServiceActivity;
import com.belriria.keeperclient.ui.activity.SystemPermissionSettingActivity;
import com.belriria.keeperclient.ui.fragment.MineFragment;
import com.belriria.keeperclient.ui.fragment.SystemNotifyFragment;
import com.belriria.keeperclient.ui.fragment.SystemSelfStartFragment;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.hjq.http.EasyConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Issue 18: smart customer service and the system permission guide with the phone brand. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGuideJobTest {

    /**
     * Key for the seed account: login reads its token, member id, uid and nickname from the
     * backend by this mobile.
     */
    private static final String MOBILE = "13800138000";
    /**
     * Shared by every test of the class: started in startBackend, stopped in stopBackend.
     */
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start(0);
        // Set before any activity is built, so the app reads this backend's address through
        // AppApplication.HOST_SETTING when it makes its calls.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        // Runs once after the last test of the class.
        backend.stop();
    }

    @Test
    public void customerServiceFromMeTabAnswersFromFaq() throws Exception {
        // openFromMeTab logs in, taps the entry on the Me tab, checks the intent's target and
        // builds that activity from it.
        Activity service = openFromMeTab(R.id.sb_customer_service, SmartCustomerServiceActivity.class);
        TextView input = service.findViewById(R.id.et_command);
        RecyclerView list = service.findViewById(R.id.rv_smart_service);
        // The greeting comes back from another thread, so the looper runs until the first row
        // exists; index 2 is the third visible text of that row in layout order.
        Screen.waitFor(() -> list.getChildCount() == 1);
        assertTrue(Screen.texts(list).get(2).startsWith("一、您可以发文字提问"));

        // The query bar shows first; the query icon swaps it for the input bar.
        View queryBar = service.findViewById(R.id.ll_query);
        View inputBar = service.findViewById(R.id.ll_input);
        assertEquals(View.VISIBLE, queryBar.getVisibility());
        assertEquals(View.GONE, inputBar.getVisibility());
        // tap clears SingleClickAspect's last tag first, so this tap and the later one on the same
        // icon are not dropped as a repeat.
        Screen.tap(service.findViewById(R.id.iv_query));
        assertEquals(View.GONE, queryBar.getVisibility());
        assertEquals(View.VISIBLE, inputBar.getVisibility());

        input.setText("设备离线了怎么办？");
        service.findViewById(R.id.tv_confirm).performClick();
        // The field is emptied at once by the send, before any answer arrives.
        assertEquals("", input.getText().toString());
        // The question row and the answer row join the greeting, giving three children.
        Screen.waitFor(() -> list.getChildCount() == 3);
        List<String> texts = Screen.texts(list);
        // Indices 3 to 5 follow the greeting's three texts: a sender name, the question itself,
        // then the answering label.
        assertEquals(List.of("王丽", "设备离线了怎么办？", "智能客服"), texts.subList(3, 6));
        assertTrue(texts.get(6).startsWith("请确认设备电源已接通"));
        Screen.tap(service.findViewById(R.id.iv_query));
        assertEquals(View.VISIBLE, queryBar.getVisibility());
        assertEquals(View.GONE, inputBar.getVisibility());
    }

    @Test
    public void blankSendsNothingAndUnknownQuestionGetsNoAnswer() throws Exception {
        // The activity is built directly here, without going through the Me tab.
        login();
        Activity service = Robolectric.buildActivity(SmartCustomerServiceActivity.class).setup().get();
        TextView input = service.findViewById(R.id.et_command);
        RecyclerView list = service.findViewById(R.id.rv_smart_service);
        // Whitespace only: the adapter still holds just the greeting, so nothing was sent.
        input.setText("   ");
        service.findViewById(R.id.tv_confirm).performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        input.setText("今天吃什么");
        service.findViewById(R.id.tv_confirm).performClick();
        // Waits for the FAQ call to finish, then idles 100 ms so its posted handling runs; a count
        // of 2 means the question row was added but no answer row.
        Screen.waitFor(() -> EasyConfig.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        Screen.idleFor(100);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void permissionGuideFromMeTabFollowsChosenBrand() throws Exception {
        SystemPermissionSettingActivity guide = (SystemPermissionSettingActivity)
                openFromMeTab(R.id.sb_app_permissions, SystemPermissionSettingActivity.class);
        ViewPager pager = guide.findViewById(R.id.svp_system_permission);
        // With Robolectric's default, notifications report enabled while self-start reports not
        // enabled.
        assertEquals("已开启", text(guide, R.id.tv_notify));
        assertEquals("未开启", text(guide, R.id.tv_self_start));
        assertEquals(0, pager.getCurrentItem());
        // Before any brand is chosen, the guide loads the Huawei GIFs.
        assertGif(guide, R.id.iv_self_start, R.drawable.huawei_self_start);

        // tab taps the second strip item, which moves the pager to page 1.
        tab(guide, 1);
        assertEquals(1, pager.getCurrentItem());
        // With notifications enabled, SystemNotifyFragment hides its one-key row.
        assertEquals(View.GONE, fragment(guide, SystemNotifyFragment.class).findViewById(R.id.ll_one_key_on).getVisibility());

        // chooseBrand passes PhoneBrandActivity's result back, so the label and all three GIFs
        // switch to the Xiaomi set.
        chooseBrand(guide, R.id.sb_brand_xiaomi);
        assertEquals("小米>>", text(guide, R.id.tv_phone_brand));
        assertGif(guide, R.id.iv_self_start, R.drawable.xiaomi_self_start);
        assertGif(guide, R.id.iv_notify, R.drawable.xiaomi_notify);
        assertGif(guide, R.id.iv_power_save, R.drawable.xiaomi_power_save);
    }

    @Test
    public void eachBrandShowsItsGuideOthersGenericAndNotifyOffOffersOneKey() throws Exception {
        login();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Set before any guide is built here, so each one reads notifications as disabled.
        shadowOf(manager).setNotificationsEnabled(false);
        // Each row: the brand's button id, then the expected self-start, notify and power-save
        // drawables.
        int[][] brands = {
                {R.id.sb_brand_huawei, R.drawable.huawei_self_start, R.drawable.huawei_notify, R.drawable.huawei_power_save},
                {R.id.sb_brand_oppo, R.drawable.oppo_self_start, R.drawable.oppo_notify, R.drawable.oppo_power_save},
                {R.id.sb_brand_vivo, R.drawable.vivo_self_start, R.drawable.vivo_notify, R.drawable.vivo_power_save},
                {R.id.sb_brand_other, R.drawable.other_self_start, R.drawable.other_notify, R.drawable.other_power_save}};
        for (int[] brand : brands) {
            // A freshly built guide for each brand; the 100 ms idle lets its start-up posts run
            // before the strip is tapped.
            Activity guide = Robolectric.buildActivity(SystemPermissionSettingActivity.class).setup().get();
            Screen.idleFor(100);
            tab(guide, 1);
            chooseBrand(guide, brand[0]);
            assertGif(guide, R.id.iv_self_start, brand[1]);
            assertGif(guide, R.id.iv_notify, brand[2]);
            assertGif(guide, R.id.iv_power_save, brand[3]);
        }

        // One more guide, this time to check the notifications-off state.
        Activity guide = Robolectric.buildActivity(SystemPermissionSettingActivity.class).setup().get();
        Screen.idleFor(100);
        assertEquals("未开启", text(guide, R.id.tv_notify));
        tab(guide, 1);
        View notify = fragment(guide, SystemNotifyFragment.class);
        assertEquals(View.VISIBLE, notify.findViewById(R.id.ll_one_key_on).getVisibility());
        // The one-key button starts the system notification settings for this app's package.
        notify.findViewById(R.id.tv_one_key_on).performClick();
        Intent settings = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(guide.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The self-start page, which reports not enabled, shows its one-key row too.
        assertEquals(View.VISIBLE, fragment(guide, SystemSelfStartFragment.class).findViewById(R.id.ll_one_key_on).getVisibility());

        guide.findViewById(R.id.tv_phone_brand).performClick();
        Intent request = shadowOf(guide).getNextStartedActivity();
        // Cancelling the brand screen hands back no data, so the label stays at Huawei.
        shadowOf(guide).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("华为", text(guide, R.id.tv_phone_brand));
    }

    /** Logs the seed account in the way LoginFragment stores it. */
    private static void login() {
        StandInState.Account account = backend.account(MOBILE);
        // The token comes from the backend, so the app's authenticated calls to it are accepted.
        MMKVUtils.get().setString("LoginToken", backend.tokenOf(MOBILE));
        MMKVUtils.get().setInt("MemberId", account.memberId);
        MMKVUtils.get().setInt("LoginUid", account.uid);
        MMKVUtils.get().setString("LoginMobile", MOBILE);
        MMKVUtils.get().setString("Nickname", account.nickname);
    }

    /** Opens the home screen on the Me tab, taps the entry and starts the screen it asks for. */
    private static Activity openFromMeTab(int entryId, Class<? extends Activity> screen) throws Exception {
        login();
        Context context = RuntimeEnvironment.getApplication();
        // The fragmentClass extra makes MainActivity open on MineFragment.
        Intent home = new Intent(context, MainActivity.class).putExtra("fragmentClass", MineFragment.class);
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The entry exists only once the fragment's view is attached, so the looper runs until it
        // is found.
        Screen.waitFor(() -> main.findViewById(entryId) != null);
        main.findViewById(entryId).performClick();
        // The tap only records the intent; the next activity is built from it below.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        Screen.idleFor(100);
        return activity;
    }

    /** Taps the guide's tab strip item. */
    private static void tab(Activity guide, int position) {
        RecyclerView tabs = guide.findViewById(R.id.rv_system_permission);
        tabs.getChildAt(position).performClick();
        // The 100 ms idle lets the pager switch pages before the caller checks it.
        Screen.idleFor(100);
    }

    /** Taps the brand label, picks the brand on PhoneBrandActivity and hands its result back. */
    private static void chooseBrand(Activity guide, int brandId) {
        guide.findViewById(R.id.tv_phone_brand).performClick();
        Intent request = shadowOf(guide).getNextStartedActivity();
        assertEquals(PhoneBrandActivity.class.getName(), request.getComponent().getClassName());
        Activity brand = Robolectric.buildActivity(PhoneBrandActivity.class, request).setup().get();
        brand.findViewById(brandId).performClick();
        // The pick finishes the brand screen; its result code and data are then passed to the
        // guide as the answer to its request.
        assertTrue(brand.isFinishing());
        shadowOf(guide).receiveResult(request, shadowOf(brand).getResultCode(), shadowOf(brand).getResultIntent());
        Screen.idleFor(100);
    }

    /**
     * Returns the view of the first attached fragment of the given type, failing the test when
     * none is attached.
     */
    private static View fragment(Activity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The GIF Glide was asked to load into the view (its request's model). */
    private static void assertGif(Activity activity, int viewId, int drawableId) {
        // Glide keeps its request as a tag on the target view; the request's text holds
        // "[model=<resource id>," so the drawable id is matched in that text.
        Object request = activity.findViewById(viewId).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertTrue(String.valueOf(request), String.valueOf(request).contains("[model=" + drawableId + ","));
    }
}
