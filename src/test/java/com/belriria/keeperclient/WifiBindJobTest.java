/*
 * Tests that drive the device Wi-Fi setup screens end to end under Robolectric, against an HTTP
 * backend started once for the whole class. Each test logs an account in over OkHttp and stores
 * its token and ids through MMKVUtils. It then walks the pages by tapping views, building each
 * next activity from the Intent the previous one recorded. Bluetooth runs register devices with
 * HBluetooth and read back the bytes it recorded as sent, and QR runs decode the generated bitmap
 * with ZXing. Polling pages are moved on by idling the main looper through Screen, after the
 * backend is told that a device came online.
 */
package com.belriria.keeperclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.aop.SingleClickAspect;
import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState.Account;
import com.belriria.keeperclient.ui.activity.AlreadyBindDeviceActivity;
import com.belriria.keeperclient.ui.activity.ConfigBluetoothActivity;
import com.belriria.keeperclient.ui.activity.ConfigWifiActivity;
import com.belriria.keeperclient.ui.activity.ConfigWifiNetActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.PlaceNurseDeviceActivity;
import com.belriria.keeperclient.ui.activity.PublicPlayVideoActivity;
import com.belriria.keeperclient.ui.activity.ShowConfigQrCodeActivity;
import com.belriria.keeperclient.ui.activity.TaDeviceSettingActivity;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hjy.bluetooth.HBluetooth;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Issue 11: put a device on Wi-Fi (Bluetooth or QR code) and bind it; issue 22: switch its Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class WifiBindJobTest {

    /**
     * This name appears twice in the scan results at different strengths, so the network list can
     * be checked for merging and ordering.
     */
    private static final String WIFI = "Home_2G";
    /**
     * Eight characters, the shortest password the page accepts; pageChecks shows that seven are
     * rejected.
     */
    private static final String PASSWORD = "12345678";
    /**
     * Static because it is shared by every test: accounts and devices added by one test stay in it
     * for the rest of the class.
     */
    private static StandInBackend backend;

    private Application app;
    private WifiManager wifi;

    @BeforeClass
    public static void startBackend() {
        backend = StandInBackend.start(0);
        // Set in @BeforeClass so the backend address is in place before any test builds an
        // activity.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears HBluetooth before each test, since the tests register their own devices and read
        // what was sent to them.
        HBluetooth.reset();
        wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // Four results: the first name at -70 and -50, "Office" at -60, and a nameless one at -40.
        // pageChecks expects exactly [first name, "Office"], so duplicate names are merged and the
        // empty name is dropped. The first name ranks first because its best reading, -50, beats
        // -60, even though its -70 entry is weaker.
        shadowOf(wifi).setScanResults(Arrays.asList(scan(WIFI, -70), scan("Office", -60), scan(WIFI, -50), scan("", -40)));
        // Location and Bluetooth start switched on; pageChecks turns each one off to reach its
        // toast.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void bluetoothPathBindsTheDevice() throws Exception {
        String mobile = login("13700137001");
        backend.addDevice("YESEN_BT0001");
        // Offline at first, so the page's first status check fails and it schedules another.
        backend.setDeviceOnline("YESEN_BT0001", false);
        // The name is what the pick dialog lists and what ConfigBluetoothActivity shows; the
        // address is the key for reading sent data back.
        HBluetooth.registerDevice("YESEN_BT0001", "AA:BB:CC:00:00:01");
        ConfigWifiNetActivity net = openConfigWifiNet();

        tap(net, R.id.tv_config_bluetooth);
        pickFirstRow(); // the scanned device
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        // Built from the Intent that the Wi-Fi page started, so it gets the extras the connection
        // step put there.
        ConfigBluetoothActivity bt = Robolectric.buildActivity(ConfigBluetoothActivity.class, next(net)).setup().get();
        assertEquals("YESEN_BT0001", text(bt, R.id.tv_bluetooth_device));

        tap(bt, R.id.tv_select_network);
        pickFirstRow(); // the strongest network
        assertEquals(WIFI, text(bt, R.id.et_wifi_ssid));
        ((TextView) bt.findViewById(R.id.pet_wifi_password)).setText(PASSWORD);
        // The sent payload has the same format the QR code carries: the password with "***Ysl***"
        // appended, then the SSID, the logged-in mobile, and H:false.
        tap(bt, R.id.tv_bluetooth_conn_wifi);
        List<byte[]> sent = HBluetooth.getDataSentTo("AA:BB:CC:00:00:01");
        assertEquals("WIFI:T:WPA;P:" + PASSWORD + "***Ysl***;S:" + WIFI + ";M:" + mobile + ";H:false;",
                new String(sent.get(0), StandardCharsets.UTF_8));
        // The device's "OK" reply is pushed to the page, and the call has to report true for the
        // flow to go on.
        assertTrue(HBluetooth.notifyFromDevice("OK".getBytes(StandardCharsets.UTF_8)));

        // The first check runs at 10 s and its reply comes back asynchronously. The wait ends once
        // the next main-looper task is exactly 3000 ms ahead, which is the retry.
        Screen.idleFor(10000); // first check: the device is not online yet, so it checks again in 3 s
        Screen.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                == SystemClock.uptimeMillis() + 3000);
        // Marks the device online on this network and bound to this mobile, as the backend would
        // record after the device used the payload.
        backend.deviceConnects("YESEN_BT0001", WIFI, mobile); // what the device does with the bytes
        // Runs the retry scheduled 3 s ahead; this time it sees the device and the page navigates.
        Screen.idleFor(3000);
        Screen.waitFor(() -> shadowOf(bt).peekNextStartedActivity() != null);
        assertEquals("设备已绑定成功", ShadowToast.getTextOfLatestToast());
        // The bind is checked in the backend as well as through the toast.
        assertEquals(mobile, backend.device("YESEN_BT0001").admin);
        PlaceNurseDeviceActivity place = Robolectric.buildActivity(PlaceNurseDeviceActivity.class, next(bt)).setup().get();
        tap(place, R.id.tv_place_done);
        assertEquals("设备已布置完成", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), next(place).getComponent().getClassName());
    }

    @Test
    public void bluetoothPickKeepsItsDeviceWhenTheScanEnds() throws Exception {
        login("13700137006");
        // A device without a name is left out of the list, so exactly one row is expected below.
        HBluetooth.registerDevice(null, "AA:BB:CC:00:00:05"); // no name: not listed
        HBluetooth.registerDevice("YESEN_BT0006", "AA:BB:CC:00:00:06");
        ConfigWifiNetActivity net = openConfigWifiNet();

        tap(net, R.id.tv_config_bluetooth);
        android.app.Dialog dialog = Screen.dialog();
        RecyclerView list = dialog.findViewById(R.id.rv_privilege_move);
        list.getChildAt(0).performClick();
        // The row is picked before the scan period runs out. After the scan ends, the list still
        // has one item and the selection is kept, because the confirm below connects to it.
        Screen.idleFor(HBluetooth.SCAN_PERIOD_MS);
        assertEquals(1, list.getAdapter().getItemCount());
        dialog.findViewById(R.id.tv_confirm).performClick();
        Screen.idleFor(100);
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        ConfigBluetoothActivity bt = Robolectric.buildActivity(ConfigBluetoothActivity.class, next(net)).setup().get();
        assertEquals("YESEN_BT0006", text(bt, R.id.tv_bluetooth_device));
    }

    @Test
    public void failedBluetoothConnectionAndWifiReportsWithoutConnectionInfo() throws Exception {
        login("13700137006");
        HBluetooth.registerDevice("YESEN_BT0002", "AA:BB:CC:00:00:02");
        // The device is listed but will not connect, so the page has to give up on its own timer.
        HBluetooth.setDeviceConnectable("AA:BB:CC:00:00:02", false);
        ConfigWifiNetActivity net = openConfigWifiNet();
        tap(net, R.id.tv_config_bluetooth);
        pickFirstRow(); // the device does not answer
        // Idles exactly the connect timeout so the timeout handler runs.
        Screen.idleFor(HBluetooth.CONNECT_TIMEOUT_MS);
        assertEquals("连接超时，请重新连接", ShadowToast.getTextOfLatestToast());
        // The latest dialog is the wait dialog, and it has to be closed after the timeout.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the wait dialog

        // The phone joins or is joining a network whose details the Wi-Fi manager cannot give yet.
        ConfigBluetoothActivity bt = Robolectric.buildActivity(ConfigBluetoothActivity.class).setup().get();
        // The shadow Wi-Fi manager has no connection info to give. So neither CONNECTED nor
        // CONNECTING broadcasts may fill a name into this page or the still-open Wi-Fi page.
        app.sendBroadcast(networkState(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(networkState(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING));
        // Idles the main looper so the receivers of both pages get the broadcasts before the
        // fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(bt, R.id.et_wifi_ssid));
        assertEquals("", text(net, R.id.et_wifi_ssid));
    }

    @Test
    public void pageChecks() throws Exception {
        login("13700137002");
        ConfigWifiActivity host = Robolectric.buildActivity(ConfigWifiActivity.class).setup().get();
        tap(host, R.id.tv_ready_config_wifi);
        PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Without location granted, the first tap only starts the permission request, recorded as
        // an Intent with that action, and no setup page is opened.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(host).getAction()); // not the page yet
        assertNull(shadowOf(host).getNextStartedActivity());
        grantLocation();
        // Robolectric does not deliver the result itself, so the grant is set first and then
        // passed to the callback by hand.
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        ConfigWifiNetActivity net = Robolectric.buildActivity(ConfigWifiNetActivity.class, next(host)).setup().get();

        // Each step below clears only the condition the previous toast named, so the expected
        // toasts also fix the order of the page's checks. That order is Bluetooth (Bluetooth
        // button only), then location, Wi-Fi, empty name, name with ';', empty password, length,
        // and password with ';'.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertToast(net, R.id.tv_config_bluetooth, "请打开蓝牙");
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        assertToast(net, R.id.tv_start_config_conn, "请将定位开启");
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        wifi.setWifiEnabled(false);
        assertToast(net, R.id.tv_start_config_conn, "配网需开WiFi");
        wifi.setWifiEnabled(true);
        assertToast(net, R.id.tv_start_config_conn, "请输入WiFi名称");
        ((TextView) net.findViewById(R.id.et_wifi_ssid)).setText("Home;2G");
        assertToast(net, R.id.tv_start_config_conn, "Wifi名称不能含有逗号字符");
        ((TextView) net.findViewById(R.id.et_wifi_ssid)).setText(WIFI);
        assertToast(net, R.id.tv_start_config_conn, "请输入WiFi密码");
        ((TextView) net.findViewById(R.id.pet_wifi_password)).setText("1234567");
        // "1234567" has seven characters and fails the length check. The next password has nine,
        // so it reaches the ';' check.
        assertToast(net, R.id.tv_start_config_conn, "WiFi密码不能少于8位");
        ((TextView) net.findViewById(R.id.pet_wifi_password)).setText("1234;5678");
        assertToast(net, R.id.tv_start_config_conn, "密码不能含有逗号字符");
        // None of the rejected inputs started a page.
        assertNull(shadowOf(net).getNextStartedActivity());

        tap(net, R.id.tv_select_network); // one entry per name, hidden networks dropped
        List<String> names = Screen.texts(Screen.dialog().findViewById(R.id.rv_privilege_move));
        assertEquals(Arrays.asList(WIFI, "Office"), names);

        // The list dialog is closed first so that the video tap reaches the page.
        Screen.dialog().dismiss();
        tap(net, R.id.ll_play_video);
        Intent video = next(net);
        assertEquals(PublicPlayVideoActivity.class.getName(), video.getComponent().getClassName());
        // Building the video page from the Intent checks that it can start with the extras given
        // to it.
        Robolectric.buildActivity(PublicPlayVideoActivity.class, video).setup();
    }

    @Test
    public void qrCodePathBindsOrJoinsTheDevice() throws Exception {
        // A new device: the page waits until the device, having read the code, binds itself to this account.
        String mobile = login("13700137003");
        backend.addDevice("YESEN_QR0001");
        backend.setDeviceOnline("YESEN_QR0001", false);
        ShowConfigQrCodeActivity qr = showQrCode(mobile);
        // The same timing as on the Bluetooth path: first check at 10 s, then a retry 3000 ms
        // later.
        Screen.idleFor(10000); // first check: not bound yet, so it checks again in 3 s
        Screen.waitFor(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                == SystemClock.uptimeMillis() + 3000);
        // The device is not bound yet, so the page must not navigate.
        assertNull(shadowOf(qr).peekNextStartedActivity());
        backend.deviceConnects("YESEN_QR0001", WIFI, mobile);
        Screen.idleFor(3000);
        Screen.waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
        assertEquals(PlaceNurseDeviceActivity.class.getName(), next(qr).getComponent().getClassName());
        assertEquals(mobile, backend.device("YESEN_QR0001").admin);

        // The device reads the code and goes online, but another account bound it before.
        String other = login("13700137004");
        ShowConfigQrCodeActivity taken = showQrCode(other);
        // This serial was not added by this test. The page below shows another account's mobile
        // for it, so the backend already has it bound to that account.
        backend.deviceConnects("YESEN_8C1F64A2B7E0", WIFI, other);
        Screen.idleFor(10000);
        Screen.waitFor(() -> shadowOf(taken).peekNextStartedActivity() != null);
        AlreadyBindDeviceActivity already = Robolectric.buildActivity(AlreadyBindDeviceActivity.class, next(taken)).setup().get();
        assertEquals("13800138000", text(already, R.id.tv_mobile_phone));
        ((TextView) already.findViewById(R.id.et_input_invite_code)).setText(backend.account("13800138000").inviteCode);
        tap(already, R.id.tv_bind_device);
        Screen.waitFor(() -> shadowOf(already).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(already).getComponent().getClassName());
        assertEquals("YESEN_8C1F64A2B7E0", backend.deviceOf(other).sn);
    }

    @Test
    public void configFinishedBindOpensThePlacementPageOnce() throws Exception {
        String mobile = login("13700137006");
        backend.addDevice("YESEN_QR0002");
        ShowConfigQrCodeActivity qr = showQrCode(mobile);
        // Calls the page's handler directly with status 200 and the serial, the message that ends
        // configuration.
        qr.onReceiveMessageEvent(new MessageBusModel(200, "YESEN_QR0002")); // configuration finished, as the event bus hands it on
        Screen.waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
        assertEquals("设备已绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaceNurseDeviceActivity.class.getName(), next(qr).getComponent().getClassName());
        assertEquals(mobile, backend.device("YESEN_QR0002").admin);

        // The device's report reaches the bind check the page had scheduled: the page must not open again.
        backend.deviceConnects("YESEN_QR0002", WIFI, mobile);
        Screen.idleFor(10000);
        // Waits for the check's HTTP request to finish, so a late navigation cannot slip past the
        // assertion.
        Screen.waitForRequests();
        assertNull(shadowOf(qr).peekNextStartedActivity());
    }

    @Test
    public void switchNetworkFromTheDeviceSettings() throws Exception {
        String mobile = login("13700137005");
        backend.addDevice("YESEN_SW0001");
        // Bound beforehand so that the settings page has a device to show and switch.
        backend.bindDevice("YESEN_SW0001", mobile);
        grantLocation();
        TaDeviceSettingActivity settings = Robolectric.buildActivity(TaDeviceSettingActivity.class).setup().get();
        Screen.waitForRequests();
        tap(settings, R.id.tv_switch_network);
        ConfigWifiNetActivity net = Robolectric.buildActivity(ConfigWifiNetActivity.class, next(settings)).setup().get();
        // Toasts left over from opening the pages are cleared, so any toast seen after the idle
        // comes from the page's own checks.
        ShadowToast.reset();
        // The idle passes the 10 s point where checks begin. With no network sent, no success
        // toast may appear.
        Screen.idleFor(15000); // the page checks from 10 s on: nothing has been sent, so no success
        Screen.waitForRequests();
        assertNull(ShadowToast.getTextOfLatestToast());

        ((TextView) net.findViewById(R.id.et_wifi_ssid)).setText("Office");
        assertToast(net, R.id.tv_start_config_conn, "请输入WiFi密码");
        ((TextView) net.findViewById(R.id.pet_wifi_password)).setText(PASSWORD);
        tap(net, R.id.tv_start_config_conn);
        assertNotNull(Screen.dialog());
        // Each poll moves the clock on one second until the wait dialog closes, since its closing
        // is tied to the device reporting back.
        Screen.waitFor(() -> {
            Screen.idleFor(1000);
            return Screen.dialog() == null;
        });
        assertEquals("设备已配网成功", ShadowToast.getTextOfLatestToast());
        // A fresh settings page reloads from the backend, so it shows the network the device now
        // reports.
        settings = Robolectric.buildActivity(TaDeviceSettingActivity.class).setup().get();
        Screen.waitForRequests();
        assertEquals("Office", text(settings, R.id.tv_device_conn_wifi));
    }

    // ---- helpers ----

    /** A new account without a device, logged in (MMKV as LoginFragment leaves it). */
    private static String login(String mobile) throws Exception {
        // The account is created in the backend and then logged in over real HTTP, so the backend
        // issues a token for it.
        backend.addAccount(mobile, "123456");
        Request request = new Request.Builder().url(backend.getBaseUrl() + "healthcare-app/api/healthcare/login")
                .post(new FormBody.Builder().add("mobile", mobile).add("password", "123456").build()).build();
        // try-with-resources closes the response body.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
        Account account = backend.account(mobile);
        assertNotNull(account.token);
        // These keys and value types are what the pages read: strings for the token and mobile,
        // ints for the member and user ids.
        MMKVUtils.get().setString("LoginToken", account.token);
        MMKVUtils.get().setString("LoginMobile", mobile);
        MMKVUtils.get().setInt("MemberId", account.memberId);
        MMKVUtils.get().setInt("LoginUid", account.uid);
        return mobile;
    }

    private void grantLocation() {
        // Both location permissions are granted, so the setup page skips its permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** ConfigWifiNetActivity opened from ConfigWifiActivity, location granted. */
    private ConfigWifiNetActivity openConfigWifiNet() {
        grantLocation();
        // Opened through the host page so that the Wi-Fi page gets the same Intent as in the app.
        ConfigWifiActivity host = Robolectric.buildActivity(ConfigWifiActivity.class).setup().get();
        tap(host, R.id.tv_ready_config_wifi);
        return Robolectric.buildActivity(ConfigWifiNetActivity.class, next(host)).setup().get();
    }

    /** Types the network into ConfigWifiNetActivity and opens the QR code it makes, checking its content. */
    private ShowConfigQrCodeActivity showQrCode(String mobile) throws Exception {
        ConfigWifiNetActivity net = openConfigWifiNet();
        ((TextView) net.findViewById(R.id.et_wifi_ssid)).setText(WIFI);
        ((TextView) net.findViewById(R.id.pet_wifi_password)).setText(PASSWORD);
        tap(net, R.id.tv_start_config_conn);
        ShowConfigQrCodeActivity qr = Robolectric.buildActivity(ShowConfigQrCodeActivity.class, next(net)).setup().get();
        // The QR image is read back from the ImageView, which has to hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_show_qr_code)).getDrawable()).getBitmap();
        assertEquals("WIFI:T:WPA;P:" + PASSWORD + "***Ysl***;S:" + WIFI + ";M:" + mobile + ";H:false;", decode(bitmap));
        return qr;
    }

    /** A tap that the click guard (one per second and view) lets through. */
    private static void tap(Activity activity, int id) {
        // Clears the aspect's mLastTag so the guard has no earlier tap on record. Without this, a
        // second tap on the same view within a second would be dropped.
        SingleClickAspect.ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(
                SingleClickAspect.aspectOf(), null);
        activity.findViewById(id).performClick();
        // Runs the work that the click posted.
        Screen.idleFor(100);
    }

    private static void assertToast(Activity activity, int id, String toast) {
        // Earlier toasts are cleared, so the assertion can only pass on a toast from this tap.
        ShadowToast.reset();
        tap(activity, id);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Selects the first row of the bottom list dialog and confirms. */
    private static void pickFirstRow() {
        android.app.Dialog dialog = Screen.dialog();
        RecyclerView list = dialog.findViewById(R.id.rv_privilege_move);
        // A row is selected first and then confirmed; confirming with no selected row would not
        // pick anything.
        list.getChildAt(0).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        Screen.idleFor(100);
    }

    private static Intent next(Activity activity) {
        // Takes the Intent off the activity's record, so each started activity can be read only
        // once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent networkState(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        // Builds the system's Wi-Fi state broadcast with a NetworkInfo of type Wi-Fi, subtype 0,
        // and marked available.
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.level = level;
        // Every scanned network is marked as WPA2-secured.
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the ARGB pixels row by row, with the row stride equal to the width, into the form
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // PURE_BARCODE tells ZXing that the image holds only the code, so no search is made. A
        // bitmap without a readable code makes decode throw, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
