/*
 * Drives the Me tab and the screens it opens in Robolectric against one StandInBackend per class,
 * in Robolectric's native graphics mode so the avatar picture is a really encoded bitmap. logIn
 * writes the MMKVUtils session the login page would leave, logging in over HTTP first when the
 * backend holds no token for the mobile, and newFamily builds a fresh admin, member and device for
 * each test that changes the circle. Screens are followed intent by intent: a click starts an
 * activity, follow asserts its class and builds it, and pickAvatar plays the picture list and crop
 * results back into the asking screen. Assertions read both the views and the backend's stored
 * accounts, guarders and devices.
 */
package com.belriria.keeperclient;

import static com.belriria.keeperclient.Screen.tap;
import static com.belriria.keeperclient.Screen.waitFor;
import static com.belriria.keeperclient.Screen.waitForRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState.Account;
import com.belriria.keeperclient.standin.StandInState.Device;
import com.belriria.keeperclient.standin.StandInState.Guarder;
import com.belriria.keeperclient.ui.activity.AccountInfoActivity;
import com.belriria.keeperclient.ui.activity.AccountSecurityActivity;
import com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity;
import com.belriria.keeperclient.ui.activity.InviteJoinActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.NursePersonInfoActivity;
import com.belriria.keeperclient.ui.activity.PictureCropActivity;
import com.belriria.keeperclient.ui.activity.PublicBrowserActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.fragment.MineFragment;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.SettingBar;
import com.belriria.keeperclient.widget.SwitchButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Job: the Me tab, the cared-for person's details, the family circle, the agreement page, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineJobTest {

    /**
     * Seed admin and member accounts, used by tests that read or edit the cared-for person rather
     * than the circle.
     */
    private static final String ADMIN = "13800138000";
    private static final String MEMBER = "13900139000";
    private static StandInBackend backend;
    /**
     * Counter for newFamily; it only grows, so each family made in one class run gets new mobiles
     * and a new serial.
     */
    private static int families;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start(0);
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void meTabShowsTheAccountAndLogsOut() throws Exception {
        logIn(ADMIN);
        MMKVUtils.get().setString("Nickname", "李秀英");
        JPushInterface.reset();
        JPushInterface.init(RuntimeEnvironment.getApplication());
        // An alias with sequence 1 is set by hand so the logout below has a stored alias to clear.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 1, "10001");
        MineFragment me = meTab();
        View view = me.getView();
        waitForRequests();
        assertEquals("设备在线（WiFi）", text(view, R.id.tv_device_status));
        assertEquals("李秀英", text(view, R.id.tv_username));

        view.findViewById(R.id.sb_account_security).performClick();
        Activity security = follow(AccountSecurityActivity.class);
        // The mobile is masked down to its first three and last four digits.
        assertEquals("138****8000", text(security.getWindow().getDecorView(), R.id.tv_account));
        assertEquals("女儿", text(security.getWindow().getDecorView(), R.id.tv_role));

        view.findViewById(R.id.tv_log_out).performClick();
        Screen.dialog().findViewById(R.id.tv_ui_confirm).performClick();
        waitForRequests();
        // Logout reaches the backend, which marks the account's loginStatus as "no".
        assertEquals("no", backend.account(ADMIN).loginStatus);
        assertEquals("", MMKVUtils.get().getString("LoginToken", null));
        // -1 rather than the default 0 shows the logout wrote MemberId.
        assertEquals(-1, MMKVUtils.get().getInt("MemberId", 0));
        assertNull(JPushInterface.currentAlias());
        // The last recorded alias sequence is 10001, not the 1 set at the start, so the logout
        // made its own alias call.
        assertEquals(10001, JPushInterface.lastAliasSequence());
        follow(RegisterLoginActivity.class);
        assertTrue(me.requireActivity().isFinishing());
    }

    @Test
    public void agreementPageIsServedByTheStandIn() throws Exception {
        logIn(ADMIN);
        meTab().getView().findViewById(R.id.sb_agreement).performClick();
        PublicBrowserActivity browser = follow(PublicBrowserActivity.class);
        // The URL the WebView was last asked to load, as recorded by its shadow.
        String url = shadowOf((WebView) browser.findViewById(R.id.wv_browser_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.getBaseUrl() + "healthcare-app/bases/setting/protocol?type="));
        // Fetching the same URL over plain OkHttp shows the backend serves the page with the
        // privacy-policy heading.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertTrue(page.body().string().contains("<h1>用户隐私政策</h1>"));
        }
    }

    @Test
    public void guarderEditsReachTheStandInAndShowAgain() throws Exception {
        logIn(ADMIN);
        meTab().getView().findViewById(R.id.sb_ta_info).performClick();
        NursePersonInfoActivity info = follow(NursePersonInfoActivity.class);
        waitForRequests();
        assertEquals("李秀英", bar(info, R.id.sb_username));

        info.findViewById(R.id.sb_username).performClick();
        // The empty name gives a toast and the dialog stays open, so the same EditText takes the
        // real name next.
        EditText input = Screen.dialog().findViewById(R.id.et_input_message);
        input.setText("");
        Screen.dialog().findViewById(R.id.tv_ui_confirm).performClick();
        assertEquals("请输入被看护人的姓名", ShadowToast.getTextOfLatestToast());
        input.setText("张桂芳");
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        waitForRequests();
        info.findViewById(R.id.sb_gender).performClick();
        RecyclerView genders = Screen.dialog().findViewById(R.id.rv_select_list);
        Screen.idleFor(100);
        // Position 1 of the gender list is stored as sex "1" and shown as 男 when reloaded.
        genders.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screen.dialog().findViewById(R.id.tv_ui_confirm).performClick();
        waitForRequests();
        info.findViewById(R.id.sb_age).performClick();
        ((EditText) Screen.dialog().findViewById(R.id.et_input_message)).setText("80");
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        waitForRequests();
        pickAvatar(info, R.id.riv_user_avatar);
        // showedToast checks every toast shown, not only the latest, so later toasts do not hide
        // the upload message.
        assertTrue(ShadowToast.showedToast("上传成功"));

        Guarder guarder = backend.guarderOf(ADMIN);
        assertEquals("张桂芳", guarder.name);
        assertEquals("1", guarder.sex);
        assertEquals("80", guarder.age);
        // The last path segment of the guarder's image URL names the stored upload, which the
        // backend must hold; the URL is the failure message.
        assertTrue(guarder.image, backend.upload(guarder.image.substring(guarder.image.lastIndexOf('/') + 1)) != null);
        assertEquals("张桂芳", MMKVUtils.get().getString("Nickname", ""));
        // A new activity reloads from the backend, so the values below prove the edits were saved,
        // not only shown.
        NursePersonInfoActivity again = Robolectric.buildActivity(NursePersonInfoActivity.class).setup().get();
        waitForRequests();
        assertEquals("张桂芳", bar(again, R.id.sb_username));
        assertEquals("男", bar(again, R.id.sb_gender));
        assertEquals("80", bar(again, R.id.sb_age));
    }

    @Test
    public void guarderRefusesAMemberAndAnExpiredLogin() throws Exception {
        logIn(MEMBER);
        NursePersonInfoActivity info = Robolectric.buildActivity(NursePersonInfoActivity.class).setup().get();
        waitForRequests();
        // MEMBER is not the first bound person, so tapping age gives the toast and opens no
        // dialog.
        info.findViewById(R.id.sb_age).performClick();
        assertEquals("您不是第一绑定人不能操作哦！", ShadowToast.getTextOfLatestToast());
        assertNull(Screen.dialog());

        backend.expireToken(MEMBER);
        // The new screen's first request meets the expired token; the app shows the toast, blanks
        // the token and opens the login page.
        Robolectric.buildActivity(NursePersonInfoActivity.class).setup();
        waitForRequests();
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        assertEquals("", MMKVUtils.get().getString("LoginToken", null));
        follow(RegisterLoginActivity.class);
    }

    @Test
    public void adminSetsAMembersPermissionAndRemovesIt() throws Exception {
        String[] family = newFamily();
        logIn(family[0]);
        meTab().getView().findViewById(R.id.sb_care_for_relatives_friends).performClick();
        CareRelativeFriendActivity circle = follow(CareRelativeFriendActivity.class);
        waitForRequests();
        assertEquals(family[0], text(circle.getWindow().getDecorView(), R.id.tv_user_mobile));
        assertEquals(View.VISIBLE, circle.findViewById(R.id.tv_user_status).getVisibility());
        ViewGroup rows = circle.findViewById(R.id.ll_relative_friend_group);
        // Screen.texts gathers the row texts; the member's mobile must be among them.
        assertTrue(Screen.texts(rows).contains(family[1]));

        circle.findViewById(R.id.tv_invite_join).performClick();
        Activity invite = follow(InviteJoinActivity.class);
        waitForRequests();
        assertEquals(backend.account(family[0]).inviteCode, text(invite.getWindow().getDecorView(), R.id.tv_invite_code));

        // With one member in the family, row 0 is that member; as admin, the button reads 移出亲友圈
        // and the switch starts on, matching the "1" given in newFamily.
        rows.getChildAt(0).performClick();
        AccountInfoActivity info = follow(AccountInfoActivity.class);
        assertEquals("移出亲友圈", text(info.getWindow().getDecorView(), R.id.tv_remove_bind_device));
        SwitchButton permission = info.findViewById(R.id.sb_first_switch);
        assertTrue(permission.isChecked());
        // Turning the switch off stores "0" for the member on the device.
        permission.performClick();
        waitForRequests();
        assertEquals("0", backend.device(family[2]).members.get(family[1]));
        // Reopening the row builds a second account page that reads the saved off state; the
        // removal below still uses the first page.
        rows.getChildAt(0).performClick();
        assertFalse(((SwitchButton) follow(AccountInfoActivity.class).findViewById(R.id.sb_first_switch)).isChecked());

        info.findViewById(R.id.tv_remove_bind_device).performClick();
        Screen.dialog().findViewById(R.id.tv_ui_confirm).performClick();
        waitForRequests();
        // Removal empties the device's members and leaves the admin in place; the first account
        // page finishes and the circle list loses its row.
        assertTrue(backend.device(family[2]).members.isEmpty());
        assertEquals(family[0], backend.device(family[2]).admin);
        assertTrue(info.isFinishing());
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void adminHandsOverTheCircle() throws Exception {
        String[] family = newFamily();
        logIn(family[0]);
        CareRelativeFriendActivity circle = Robolectric.buildActivity(CareRelativeFriendActivity.class).setup().get();
        waitForRequests();
        circle.findViewById(R.id.rl_account_info).performClick();
        AccountInfoActivity info = follow(AccountInfoActivity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_own_admin).getVisibility());
        // The handover dialog lists the members; position 0 is this family's only member.
        info.findViewById(R.id.rl_admin_privilege).performClick();
        RecyclerView members = Screen.dialog().findViewById(R.id.rv_privilege_move);
        Screen.idleFor(100);
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screen.dialog().findViewById(R.id.tv_confirm).performClick();
        waitForRequests();

        // The admin role moves to the member, and the former admin stays on as a member with
        // permission "1".
        Device device = backend.device(family[2]);
        assertEquals(family[1], device.admin);
        assertEquals("1", device.members.get(family[0]));
        assertTrue(info.isFinishing());
        // The circle screen now hides the status label and invite button, and tapping the own row
        // is refused.
        assertEquals(View.GONE, circle.findViewById(R.id.tv_user_status).getVisibility());
        assertEquals(View.GONE, circle.findViewById(R.id.tv_invite_join).getVisibility());
        tap(circle.findViewById(R.id.rl_account_info));
        assertEquals("您不是管理员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void memberEditsOwnRoleAndAvatarButNotTheCircle() throws Exception {
        String[] family = newFamily();
        logIn(family[1]);
        CareRelativeFriendActivity circle = Robolectric.buildActivity(CareRelativeFriendActivity.class).setup().get();
        waitForRequests();
        ViewGroup rows = circle.findViewById(R.id.ll_relative_friend_group);
        rows.getChildAt(0).performClick();
        AccountInfoActivity info = follow(AccountInfoActivity.class);
        // For a member, the same button reads 解除绑定 and the permission switch is disabled.
        assertEquals("解除绑定", text(info.getWindow().getDecorView(), R.id.tv_remove_bind_device));
        assertFalse(info.findViewById(R.id.sb_first_switch).isEnabled());
        info.findViewById(R.id.rl_admin_privilege).performClick();
        assertEquals("您不是管理员", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.sb_role).performClick();
        // Confirming with no role picked gives the toast and keeps the dialog open for the pick
        // below.
        Screen.dialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals("请至少选择1项", ShadowToast.getTextOfLatestToast());
        RecyclerView roles = Screen.dialog().findViewById(R.id.rv_select_role);
        Screen.idleFor(100);
        // Position 7 of the role list is 朋友, which is saved at the backend and shown on the bar
        // and in the circle list.
        roles.findViewHolderForAdapterPosition(7).itemView.performClick();
        tap(Screen.dialog().findViewById(R.id.tv_confirm));
        waitForRequests();
        assertEquals("朋友", backend.account(family[1]).role);
        assertEquals("朋友", bar(info, R.id.sb_role));
        assertTrue(Screen.texts(rows).contains("朋友"));

        pickAvatar(info, R.id.riv_user_avatar);
        String image = backend.account(family[1]).image;
        // The uploaded avatar is served under the backend's uploads/ path.
        assertTrue(image, image.startsWith(backend.getBaseUrl() + "uploads/"));

        tap(circle.findViewById(R.id.rl_account_info));
        assertEquals("您不是管理员", ShadowToast.getTextOfLatestToast());
    }

    /** The stored login that LoginFragment leaves after the mobile logs in at the stand-in. */
    private static void logIn(String mobile) throws Exception {
        Account account = backend.account(mobile);
        // The login request is sent only when the backend has no token yet, so repeated calls for
        // one mobile skip it and store the token already held.
        if (backend.tokenOf(mobile) == null) {
            FormBody form = new FormBody.Builder().add("mobile", mobile).add("password", account.password).build();
            new OkHttpClient().newCall(new Request.Builder().post(form)
                    .url(backend.getBaseUrl() + "healthcare-app/api/healthcare/login").build()).execute().close();
        }
        Device device = backend.deviceOf(mobile);
        MMKVUtils store = MMKVUtils.get();
        store.setBoolean("ShowPrivacyPolicyClause", true);
        store.setString("LoginToken", backend.tokenOf(mobile));
        store.setString("LoginMobile", mobile);
        store.setInt("MemberId", account.memberId);
        store.setInt("LoginUid", account.uid);
        store.setString("Job", account.job);
        // A mobile without a device gets an empty DeviceAP rather than null.
        store.setString("DeviceAP", device == null ? "" : device.sn);
    }

    /** A new device whose admin is a new account, with another new account as member: {admin, member, sn}. */
    private static String[] newFamily() {
        families++;
        // The first call gives 13700000001, 13600000001 and MINE_1; %04d pads the counter to four
        // digits so both mobiles have 11 digits.
        String[] family = {String.format("1370000%04d", families), String.format("1360000%04d", families), "MINE_" + families};
        backend.addAccount(family[0], "123456");
        backend.addAccount(family[1], "123456");
        backend.addDevice(family[2]);
        // The admin binds the device first, then the member joins with permission "1", the
        // starting value the circle tests check.
        backend.bindDevice(family[2], family[0]);
        backend.joinFamily(family[2], family[1], "1");
        return family;
    }

    private static MineFragment meTab() {
        // Starting with MineFragment's class opens the home screen on the Me tab; the fragment
        // instance is then taken from the fragment manager.
        MainActivity.start(RuntimeEnvironment.getApplication(), MineFragment.class);
        MainActivity main = follow(MainActivity.class);
        return (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof MineFragment).findFirst().get();
    }

    /** Opens the activity the app started last, which must be of the given class. */
    private static <T extends Activity> T follow(Class<T> type) {
        // A missing started intent fails with a NullPointerException at getComponent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Taps the avatar: the picture list answers with a new picture, the crop screen runs on it and
     * its result goes back, which uploads it.
     */
    private static void pickAvatar(Activity screen, int avatarId) throws Exception {
        // A 40 × 30 PNG written to the screen's cache directory serves as the picked picture.
        File picture = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.findViewById(avatarId).performClick();
        Intent select = shadowOf(screen).getNextStartedActivity();
        // Answering the picture list with RESULT_OK and an imageList holding the file path makes
        // the screen start the crop screen.
        shadowOf(screen).receiveResult(select, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("imageList", new ArrayList<>(List.of(picture.getPath()))));
        Intent cropIntent = shadowOf(screen).getNextStartedActivity();
        // The crop screen runs until it finishes; its result code and data are then fed back to
        // the screen against the crop intent, which starts the upload.
        PictureCropActivity crop = Robolectric.buildActivity(PictureCropActivity.class, cropIntent).setup().get();
        waitFor(crop::isFinishing);
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitForRequests();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String bar(Activity activity, int id) {
        // SettingBar's right-hand text, where the info screens show each stored value.
        return ((SettingBar) activity.findViewById(id)).getRightText().toString();
    }
}
