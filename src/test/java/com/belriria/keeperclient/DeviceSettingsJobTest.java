/*
 * Walks the device settings reached from the Me tab against a StandInBackend shared by the class:
 * status rows, minute pickers and the apnea switch, firmware upgrade, the SIM charge page,
 * shortcut keys, the first-bind-person rule, unbinding and the voice-call white list. Tests that
 * change binding state call newFamily, which adds an admin, a member and a device with fresh ids
 * so they meet none of the other tests' changes; settingsFromTheMeTab uses the ADMIN account and
 * SN device already in the backend. settings writes the login to MMKV, opens MainActivity on
 * MineFragment and taps through to the settings page, while post changes device data directly
 * through the backend's API.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState.Account;
import com.belriria.keeperclient.standin.StandInState.Device;
import com.belriria.keeperclient.ui.activity.CareforInstantActivity;
import com.belriria.keeperclient.ui.activity.DeviceTelephoneChargeActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SetDeviceShortcutActivity;
import com.belriria.keeperclient.ui.activity.TaDeviceSettingActivity;
import com.belriria.keeperclient.ui.activity.UpgradeDialogActivity;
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
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.List;

/** Issue 16: device settings, shortcut keys, firmware upgrade and unbinding. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsJobTest {

    /**
     * The admin already in the backend; its device is SN and its bind rows are checked below.
     */
    private static final String ADMIN = "13800138000";
    private static final String SN = "YESEN_8C1F64A2B7E0";
    private static StandInBackend backend;
    /**
     * Counts newFamily calls so that each family's mobiles and SN are unique; the third call, for
     * example, gives 13700160003, 13600160003 and SET_3.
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
    public void settingsFromTheMeTab() throws Exception {
        TaDeviceSettingActivity page = settings(ADMIN);
        // The SN is shown without its YESEN_ prefix.
        assertEquals("SN：8C1F64A2B7E0", text(page, R.id.tv_device_sn_no));
        assertEquals("设备在线（WiFi）", text(page, R.id.tv_device_status));
        assertEquals("TP-LINK_8A3C", text(page, R.id.tv_device_conn_wifi));
        assertEquals("VOS2.1.3", bar(page, R.id.sb_firmware_update));
        assertRow(page, R.id.tv_first_bind_person_phone, ADMIN, R.id.tv_first_bind_person_key, "顶部大按键");
        assertRow(page, R.id.tv_second_bind_person_phone, "13900139000", R.id.tv_second_bind_person_key, "正面亲情键1");
        assertRow(page, R.id.tv_third_bind_person_phone, "-", R.id.tv_third_bind_person_key, "未设置按键");

        // Position 1 of the rollover picker stores 60 and position 0 of the leave picker stores 5,
        // as the device read below shows.
        pickMinutes(page, R.id.sb_rollover_remind, 1);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        pickMinutes(page, R.id.sb_leave_remind, 0);
        // Tapping the row switches apnea off.
        tap(page.findViewById(R.id.ll_sas_monitor));
        waitForRequests();
        Device device = backend.device(SN);
        assertEquals("60", device.rollovertime);
        assertEquals("5", device.frombedtime);
        assertFalse(device.apneaswitch);
        // Reopened so the values are shown as read back from the backend, not left over on the old
        // page.
        page = settings(ADMIN);
        assertEquals("60分钟", bar(page, R.id.sb_rollover_remind));
        assertEquals("5分钟", bar(page, R.id.sb_leave_remind));
        assertFalse(((SwitchButton) page.findViewById(R.id.sb_sas_monitor_switch)).isChecked());

        tap(page.findViewById(R.id.sb_firmware_update));
        // The dialog offers the newer firmware version the backend reports.
        assertTrue(Screen.texts(Screen.top(page)).toString().contains("VOS2.2.0"));
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        waitForRequests();
        assertEquals("升级指令已发送，设备升级期间请勿断电", ShadowToast.getTextOfLatestToast());
        assertEquals(UpgradeDialogActivity.class.getName(), next(page).getComponent().getClassName());
        // updateStatus 1 marks the upgrade as running, so a reopened page refuses a second
        // upgrade.
        assertEquals("1", backend.device(SN).updateStatus);
        page = settings(ADMIN);
        tap(page.findViewById(R.id.sb_firmware_update));
        assertEquals("设备正在升级中，请稍候", ShadowToast.getTextOfLatestToast());

        // The SIM number comes from the device's ICCID through the SIM host, the operator from its lookup.
        tap(page.findViewById(R.id.sb_device_sim));
        Intent charge = next(page);
        assertEquals(DeviceTelephoneChargeActivity.class.getName(), charge.getComponent().getClassName());
        // The card number and operator reach the charge page as intent extras.
        assertEquals("14740021234", charge.getStringExtra("deviceSimPhone"));
        assertEquals("广东深圳移动", charge.getStringExtra("operator"));
    }

    @Test
    public void shortcutKeysFollowTheDeviceAndRowsTheFamily() throws Exception {
        String[] family = newFamily();
        TaDeviceSettingActivity page = settings(family[0]);
        // A new admin starts with no key set.
        assertRow(page, R.id.tv_first_bind_person_phone, family[0], R.id.tv_first_bind_person_key, "未设置按键");
        tap(page.findViewById(R.id.sb_device_shortcut));
        Intent intent = next(page);
        // The shortcut page is told which device to edit by SN.
        assertEquals(family[2], intent.getStringExtra("deviceSn"));
        SetDeviceShortcutActivity shortcut = Robolectric.buildActivity(SetDeviceShortcutActivity.class, intent).setup().get();
        waitForRequests();

        // The top key goes to the member (position 1) and family key 1 to the admin (position 0).
        pickShortcut(shortcut, R.id.rl_top_shortcut, 1);
        pickShortcut(shortcut, R.id.rl_family_key_one, 0);
        Device device = backend.device(family[2]);
        assertEquals(family[1], device.onemobile);
        assertEquals(family[0], device.twomobile);
        assertEquals("设为呼叫第二绑定人", text(shortcut, R.id.tv_first_person_key));
        assertEquals(family[1], text(shortcut, R.id.tv_first_person_phone));
        assertEquals(family[0], text(shortcut, R.id.tv_second_person_phone));
        // The settings page reloads on the shortcut page's message: rows keep the family order, keys follow the device.
        assertRow(page, R.id.tv_first_bind_person_phone, family[0], R.id.tv_first_bind_person_key, "正面亲情键1");
        assertRow(page, R.id.tv_second_bind_person_phone, family[1], R.id.tv_second_bind_person_key, "顶部大按键");

        // Moving the top key to the number on key 1 swaps the two.
        pickShortcut(shortcut, R.id.rl_top_shortcut, 0);
        device = backend.device(family[2]);
        assertEquals(family[0], device.onemobile);
        assertEquals(family[1], device.twomobile);
        // Family key 2 takes a number too.
        pickShortcut(shortcut, R.id.rl_family_key_two, 1);
        // threemobile holds family key 2.
        assertEquals(family[1], backend.device(family[2]).threemobile);
    }

    @Test
    public void onlyTheFirstBindPersonSwitchesApneaAndUnbindLogsOut() throws Exception {
        String[] family = newFamily();
        logIn(family[0]);
        // Apnea is switched on as the admin through the API, so the member's later tap has a state
        // to try to change.
        post("api/healthcare/appUpdateDeviceInfo", backend.tokenOf(family[0]), "apneaswitch", "true");
        // Offline device, and a push alias set, so unbinding can be seen to clear the alias.
        backend.setDeviceOnline(family[2], false);
        JPushInterface.reset();
        JPushInterface.init(RuntimeEnvironment.getApplication());
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 1, "member");
        // Opened as the member, who is the second bind person.
        TaDeviceSettingActivity page = settings(family[1]);
        assertEquals("设备不在线", text(page, R.id.tv_device_status));
        assertRow(page, R.id.tv_first_bind_person_phone, family[0], R.id.tv_first_bind_person_key, "未设置按键");
        assertRow(page, R.id.tv_second_bind_person_phone, family[1], R.id.tv_second_bind_person_key, "未设置按键");
        SwitchButton apnea = page.findViewById(R.id.sb_sas_monitor_switch);
        tap(page.findViewById(R.id.ll_sas_monitor));
        // The member's tap is refused on the page; the switch and the backend both stay on.
        assertEquals("您不是第一绑定人不能操作哦！", ShadowToast.getTextOfLatestToast());
        waitForRequests();
        assertTrue(apnea.isChecked());
        assertTrue(backend.device(family[2]).apneaswitch);
        tap(page.findViewById(R.id.sb_device_sim));
        // This new device has no SIM number, so the SIM row toasts instead of opening the charge
        // page.
        assertEquals("暂未获取到设备手机卡号", ShadowToast.getTextOfLatestToast());

        tap(page.findViewById(R.id.tv_unbind_device));
        // Cancel must leave the membership in place.
        tap(Screen.dialog().findViewById(R.id.tv_ui_cancel));
        waitForRequests();
        assertTrue(backend.device(family[2]).members.containsKey(family[1]));
        tap(page.findViewById(R.id.tv_unbind_device));
        // Confirm unbinds the member, logs them out on the backend and on the phone, and opens the
        // login page.
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        waitForRequests();
        assertEquals(RegisterLoginActivity.class.getName(), next(page).getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertNull(backend.deviceOf(family[1]));
        assertEquals(family[0], backend.device(family[2]).admin);
        assertEquals("no", backend.account(family[1]).loginStatus);
        assertNull(JPushInterface.currentAlias());
        MMKVUtils store = MMKVUtils.get();
        // Logout writes empty strings and 0 instead of removing the keys, so the defaults passed
        // here, null and -1, are not what comes back.
        assertEquals("", store.getString("LoginToken", null));
        assertEquals("", store.getString("LoginMobile", null));
        assertEquals("", store.getString("DeviceAP", null));
        assertEquals(0, store.getInt("MemberId", -1));
    }

    @Test
    public void voiceCallAsksTheCardNumberAndJoinsTheWhiteList() throws Exception {
        String[] family = newFamily();
        logIn(family[0]);
        // The device reports an ICCID the SIM platform does not know.
        post("api/healthcare/appUpdateDeviceInfo", backend.tokenOf(family[0]), "simphone", "89860000000000000000");
        Activity care = Robolectric.buildActivity(CareforInstantActivity.class).setup().get();
        waitForRequests();
        tap(care.findViewById(R.id.tv_voice_call));
        waitForRequests();
        TextView number = Screen.dialog().findViewById(R.id.et_device_card_number);
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        // Confirming with an empty field only toasts.
        assertEquals("请输入设备手机卡号", ShadowToast.getTextOfLatestToast());
        number.setText("14740021234");
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        waitForRequests();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("14740021234", backend.device(family[2]).simphone);

        // Not on the card's voice white list yet: the first tap adds the login mobile, the next one dials.
        tap(care.findViewById(R.id.tv_voice_call));
        waitForRequests();
        // The first tap only adds the login mobile to the white list; no dial intent is started
        // yet.
        assertTrue(backend.voiceWhiteList("14740021234").contains(family[0]));
        assertNull(shadowOf(care).getNextStartedActivity());
        tap(care.findViewById(R.id.tv_voice_call));
        waitForRequests();
        // The second tap dials the card's number.
        assertEquals("tel:14740021234", shadowOf(care).getNextStartedActivity().getDataString());
    }

    @Test
    public void voiceCallWithAnEmptyWhiteListJoinsItFirst() throws Exception {
        String[] family = newFamily();
        logIn(family[0]);
        post("api/healthcare/appUpdateDeviceInfo", backend.tokenOf(family[0]), "simphone", "14740021234");
        // Calls the white-list API with optType=2 for each listed mobile, so the card's list is
        // empty when the page opens, as the assertion after the tap relies on.
        for (String mobile : backend.voiceWhiteList("14740021234")) {
            new OkHttpClient().newCall(new Request.Builder().url(backend.getBaseUrl()
                    + "api/v1/setMemberVoiceWhiteList?mi=14740021234&optType=2&whiteMis=" + mobile).build()).execute().close();
        }
        Activity care = Robolectric.buildActivity(CareforInstantActivity.class).setup().get();
        waitForRequests();
        tap(care.findViewById(R.id.tv_voice_call));
        waitForRequests();
        // The tap leaves exactly the login mobile on the list.
        assertEquals(List.of(family[0]), backend.voiceWhiteList("14740021234"));
        assertNull(shadowOf(care).getNextStartedActivity());
        tap(care.findViewById(R.id.tv_voice_call));
        waitForRequests();
        assertEquals("tel:14740021234", shadowOf(care).getNextStartedActivity().getDataString());
    }

    /** Stores the login of the mobile as LoginFragment does. */
    private static void logIn(String mobile) throws Exception {
        Account account = backend.account(mobile);
        // Logs in through the API only when the backend holds no token for the mobile, so repeat
        // calls reuse the existing token.
        if (backend.tokenOf(mobile) == null) {
            post("api/healthcare/login", null, "mobile", mobile, "password", account.password);
        }
        MMKVUtils store = MMKVUtils.get();
        store.setBoolean("ShowPrivacyPolicyClause", true);
        store.setString("LoginToken", backend.tokenOf(mobile));
        store.setString("LoginMobile", mobile);
        store.setInt("MemberId", account.memberId);
        store.setInt("LoginUid", account.uid);
        // DeviceAP holds the SN of the account's device.
        store.setString("DeviceAP", backend.deviceOf(mobile).sn);
    }

    /** Logs the mobile in and opens the device settings from the Me tab. */
    private static TaDeviceSettingActivity settings(String mobile) throws Exception {
        logIn(mobile);
        // Started from the application, so the intent is queued on the application's shadow rather
        // than on an activity's.
        MainActivity.start(RuntimeEnvironment.getApplication(), MineFragment.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitForRequests();
        // The Me fragment is picked out by type from the manager's fragments, whatever their
        // order.
        MineFragment me = (MineFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MineFragment).findFirst().get();
        tap(me.getView().findViewById(R.id.rl_device_setting));
        intent = next(main);
        assertEquals(TaDeviceSettingActivity.class.getName(), intent.getComponent().getClassName());
        TaDeviceSettingActivity page = Robolectric.buildActivity(TaDeviceSettingActivity.class, intent).setup().get();
        waitForRequests();
        return page;
    }

    /** A new device with a new admin and a new member: {admin, member, sn}. */
    private static String[] newFamily() {
        families++;
        String[] family = {String.format("1370016%04d", families), String.format("1360016%04d", families), "SET_" + families};
        backend.addAccount(family[0], "123456");
        backend.addAccount(family[1], "123456");
        backend.addDevice(family[2]);
        backend.bindDevice(family[2], family[0]);
        backend.joinFamily(family[2], family[1], "1");
        return family;
    }

    /**
     * form holds name and value pairs in turn; a null token is sent as an empty header, and every
     * path sits under healthcare-app/.
     */
    private static void post(String path, String token, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        new OkHttpClient().newCall(new Request.Builder().post(body.build()).header("token", token == null ? "" : token)
                .url(backend.getBaseUrl() + "healthcare-app/" + path).build()).execute().close();
    }

    /**
     * Pages start screens either from the activity or from the application context; the activity's
     * queue is checked first.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Opens the picker, chooses the row at position and confirms; the idle lets the dialog's list
     * lay out, since its view holders are null before that.
     */
    private static void pickMinutes(Activity page, int row, int position) throws Exception {
        tap(page.findViewById(row));
        RecyclerView list = Screen.dialog().findViewById(R.id.rv_select_list);
        Screen.idleFor(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));
        waitForRequests();
    }

    /**
     * Like pickMinutes, but the choice takes effect on the row click, with no confirm button.
     */
    private static void pickShortcut(Activity page, int row, int position) throws Exception {
        tap(page.findViewById(row));
        RecyclerView list = Screen.dialog().findViewById(R.id.rv_device_shortcut_list);
        Screen.idleFor(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitForRequests();
    }

    private static void assertRow(Activity page, int phoneId, String phone, int keyId, String key) {
        assertEquals(phone, text(page, phoneId));
        assertEquals(key, text(page, keyId));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * valueOf turns the bar's right text into a String, giving "null" if it has none.
     */
    private static String bar(Activity page, int id) {
        return String.valueOf(((SettingBar) page.findViewById(id)).getRightText());
    }
}
