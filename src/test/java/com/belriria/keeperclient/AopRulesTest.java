/*
 * Exercises, under Robolectric, the click-throttling, network-check and permission aspects and the
 * login checks in CommonUtils against a StandInBackend that is started once for the whole class.
 * The class setup publishes the backend's base URL through the AppApplication.HOST_SETTING system
 * property before any activity is built, so the app's requests in these tests reach that backend,
 * and the class teardown stops it. Tests that need a signed-in member write the MMKV keys the app
 * reads, through login, rather than going through the login screen.
 */
package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity;
import com.belriria.keeperclient.ui.activity.InviteJoinActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.PhoneBrandActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SmartCustomerServiceActivity;
import com.belriria.keeperclient.ui.activity.SystemPermissionSettingActivity;
import com.belriria.keeperclient.ui.activity.VideoCallActivity;
import com.belriria.keeperclient.ui.fragment.LoginFragment;
import com.belriria.keeperclient.ui.fragment.MineFragment;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.MMKVUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Issue 5: the rules the aspects and CommonUtils' login checks carry. The aspects and the
 * hand-woven CareRelativeFriendActivity are instrumented so their clock is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.belriria.keeperclient.aop.",
        "com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity"})
public class AopRulesTest {

    // The one account these tests log in as; the backend supplies its token, member id and uid.
    private static final String MOBILE = "13800138000";
    private static StandInBackend backend;

    @BeforeClass
    public static void startBackend() {
        // Port 0 lets the backend pick a free port, and getBaseUrl then reports the one it got.
        backend = StandInBackend.start(0);
        // Set before any activity is built so that the app's requests go to this backend rather
        // than to its configured host.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void singleClickDropsRepeatWithinIntervalOnWovenAndHandWovenClicks() throws Exception {
        // Both pages below call the backend, so a valid token and ids are stored first.
        login(backend.tokenOf(MOBILE));
        Activity guide = Robolectric.buildActivity(SystemPermissionSettingActivity.class).setup().get();
        assertTapsWithinOneSecondDropped(guide, R.id.tv_phone_brand, PhoneBrandActivity.class);
        Activity care = Robolectric.buildActivity(CareRelativeFriendActivity.class).setup().get();
        // The same one-second rule is checked on CareRelativeFriendActivity, which the Config
        // above instruments as hand-woven, after the woven click on the guide page.
        assertTapsWithinOneSecondDropped(care, R.id.tv_invite_join, InviteJoinActivity.class);
    }

    // The first tap must open next, a repeat 999 ms later must start nothing, and one after 1 ms
    // more (1000 ms in all) must open next again, so only taps under one second after the last
    // accepted one are dropped.
    private static void assertTapsWithinOneSecondDropped(Activity activity, int viewId, Class<?> next) throws Exception {
        // The tag holds the view's text form, bounds included: let the page settle first.
        Screen.waitForRequests();
        Screen.idleFor(100);
        View view = activity.findViewById(viewId);
        Screen.tap(view);
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screen.idleFor(999);
        view.performClick();
        // getNextStartedActivity also takes the intent off the queue, so null here means this
        // click started nothing new.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Screen.idleFor(1);
        view.performClick();
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkNetStopsTheCallOfflineWithTheNetworkToast() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The shadow reports a disconnected Wi-Fi network, which the check treats as offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Activity service = Robolectric.buildActivity(SmartCustomerServiceActivity.class).setup().get();
        TextView input = service.findViewById(R.id.et_command);
        RecyclerView list = service.findViewById(R.id.rv_smart_service);
        input.setText("设备离线了怎么办");
        // Sending while offline must show the network toast, append nothing to the list and leave
        // the typed text in the field.
        service.findViewById(R.id.tv_confirm).performClick();
        Screen.idleFor(100);
        assertEquals(service.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // Only the entry the page starts with remains; the question was not added.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("设备离线了怎么办", input.getText().toString());

        // Back online, the same text is sent again and the list grows by two entries, to three,
        // once the backend answers.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service.findViewById(R.id.tv_confirm).performClick();
        Screen.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void permissionsRunsTheMethodOnlyAfterTheGrant() {
        Activity host = Robolectric.buildActivity(PhoneBrandActivity.class).setup().get();
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The same start runs twice, first refused and then granted; only the second run may start
        // the call.
        for (int[] answer : new int[][] {denied, granted}) {
            // The permission request intent is started first, not the call activity.
            VideoCallActivity.start(host, null);
            Screen.idleFor(100);
            Intent ask = shadowOf(host).getNextStartedActivity();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
            assertEquals(Arrays.asList(asked), Arrays.asList(ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            // Nothing else was started yet: the call waits for the permission answer.
            assertNull(shadowOf(host).getNextStartedActivity());
            if (answer == granted) {
                // Granted in the shadow application as well as in the result extras, so any later
                // permission check agrees with the answer.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            }
            shadowOf(host).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, answer));
            Screen.idleFor(100);
        }
        // Across both runs exactly one call was started, the one after the grant.
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void loginChecksDecideAsTheirCallersExpect() throws Exception {
        // With none of the login keys written, none of the three checks reports a login.
        assertFalse(CommonUtils.hasLogin() || CommonUtils.hasLogin2() || CommonUtils.hasLoginByToken());
        login(backend.tokenOf(MOBILE));
        assertTrue(CommonUtils.hasLogin() && CommonUtils.hasLogin2() && CommonUtils.hasLoginByToken());
        MMKVUtils.get().setInt("MemberId", -1); // logged out: the login page, not the guide, opens
        // With MemberId at -1, hasLogin still passes while hasLogin2 fails, so the two checks
        // differ on the member id.
        assertTrue(CommonUtils.hasLogin());
        assertFalse(CommonUtils.hasLogin2());
        // haveLogin decides by a response code: true for the login-expired code, false for the
        // success and no-device codes.
        assertTrue(CommonUtils.haveLogin(StandInBackend.CODE_LOGIN_EXPIRED));
        assertFalse(CommonUtils.haveLogin(StandInBackend.CODE_OK) || CommonUtils.haveLogin(StandInBackend.CODE_NO_DEVICE));

        // An expired token on the Me tab: its request answers 401 and the app goes back to login.
        login("expired-token");
        Intent home = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("fragmentClass", MineFragment.class);
        // The Me tab requests with the stored token; the 401 answer must finish MainActivity and
        // start RegisterLoginActivity on LoginFragment.
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Screen.waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginFragment.class, next.getSerializableExtra("fragmentClass"));
        // After the expiry, hasLoginByToken and hasLogin2 fail while hasLogin still holds.
        assertFalse(CommonUtils.hasLoginByToken() || CommonUtils.hasLogin2());
        assertTrue(CommonUtils.hasLogin());
    }

    // Writes the four keys the app reads for a signed-in member; the token is passed in so an
    // expired one can be stored with valid ids.
    private static void login(String token) {
        MMKVUtils.get().setString("LoginToken", token);
        MMKVUtils.get().setInt("MemberId", backend.account(MOBILE).memberId);
        MMKVUtils.get().setInt("LoginUid", backend.account(MOBILE).uid);
        MMKVUtils.get().setString("LoginMobile", MOBILE);
    }
}
