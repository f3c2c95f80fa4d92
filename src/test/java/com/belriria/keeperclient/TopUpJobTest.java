/*
 * Tests the device's phone bill and top-up under Robolectric against a StandInBackend loaded from
 * a copy of stubs/standin-data.json with one renewProducts entry removed. TaDeviceSettingActivity
 * leads to DeviceTelephoneChargeActivity, whose balance row opens QueryChargeFlowActivity's
 * packages grouped by period. A package row opens DeviceTopUpActivity, where paying creates an
 * order on the backend and hands it to Alipay's PayTask or to the WeChat app, whose answer comes
 * back through WXPayEntryActivity. Before each test, the admin's token, mobile and device serial
 * go into MMKV. Screens are followed through recorded intents, results are read from toasts, and
 * install puts the payment apps into the package manager.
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
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.belriria.keeperclient.app.AppApplication;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.standin.StandInBackend;
import com.belriria.keeperclient.standin.StandInState.Order;
import com.belriria.keeperclient.ui.activity.DeviceTelephoneChargeActivity;
import com.belriria.keeperclient.ui.activity.DeviceTopUpActivity;
import com.belriria.keeperclient.ui.activity.QueryChargeFlowActivity;
import com.belriria.keeperclient.ui.activity.TaDeviceSettingActivity;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Issue 17: the device's phone bill, its packages by month and the top-up through WeChat or Alipay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TopUpJobTest {

    /**
     * logIn reads this account's token and device from the backend by this mobile.
     */
    private static final String ADMIN = "13800138000";
    private static StandInBackend backend;
    /**
     * The trimmed file: singlePackagesOfEachPeriodShowAlone builds its data from it and restores
     * the backend with it afterwards.
     */
    private static Path dataFile;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The shipped data, with the 12-month group cut to a single package.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "standin-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // Removing by index relies on the order of entries in the shipped file; the year row's
        // single-package check depends on it.
        data.getAsJsonArray("renewProducts").remove(5);
        Path file = Files.createTempFile("standin-topup", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        backend = StandInBackend.start(0, file);
        dataFile = file;
        // Set before any activity is built, so the app's calls go to this backend.
        System.setProperty(AppApplication.HOST_SETTING, backend.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void logIn() {
        // Reset before each test, since getRequestedOrders().get(0) is read as this test's first
        // payment request.
        PayTask.reset();
        MMKVUtils store = MMKVUtils.get();
        store.setString("LoginToken", backend.tokenOf(ADMIN));
        store.setString("LoginMobile", ADMIN);
        // The admin's device serial under DeviceAP is the device the settings and bill screens
        // query.
        store.setString("DeviceAP", backend.deviceOf(ADMIN).sn);
    }

    @Test
    public void phoneBillPackagesAndAlipayTopUp() throws Exception {
        TaDeviceSettingActivity settings = Robolectric.buildActivity(TaDeviceSettingActivity.class).setup().get();
        // The settings screen loads data on create; its calls and their main-thread answers finish
        // before the tap.
        waitForRequests();
        tap(settings.findViewById(R.id.sb_device_sim));
        DeviceTelephoneChargeActivity bill = follow(settings, DeviceTelephoneChargeActivity.class);
        tap(bill.findViewById(R.id.tv_query_device));
        waitForRequests();
        RecyclerView messages = bill.findViewById(R.id.rv_device_charge);
        Screen.idleFor(100);
        // After the query, position 0 holds the balance message.
        View balance = messages.findViewHolderForAdapterPosition(0).itemView;
        List<String> texts = Screen.texts(balance);
        assertTrue(texts.toString(), texts.contains("流量：1782M") && texts.contains("通话时长：63分钟"));
        assertTrue(texts.toString().contains("尊敬的14740021234客户：您当前套餐是亲情守护卡 月租19元"));
        tap(balance.findViewById(R.id.tv_from_phone_recharge));
        // Confirming the prompt opens the packages; the next test covers the do-not-remind path.
        tap(Screen.dialog().findViewById(R.id.tv_ui_confirm));

        QueryChargeFlowActivity flow = follow(bill, QueryChargeFlowActivity.class);
        // The bill passes on the SIM number from the balance answer.
        assertEquals("14740021234", flow.getIntent().getStringExtra("deviceSimPhone"));
        waitForRequests();
        RecyclerView packages = flow.findViewById(R.id.rv_query_charge_flow);
        Screen.idleFor(100);
        // Three rows, one for each period group: quarterly, half-year and yearly.
        assertEquals(3, packages.getAdapter().getItemCount());
        List<String> shown = Screen.texts(packages);
        assertTrue(shown.toString(), shown.containsAll(List.of("季套餐充值面值", "3个月基础包", "总售价57.00元",
                "3个月畅享包", "半年套餐充值面值", "年套餐充值面值", "12个月基础包", "总售价198.00元")));
        // The 12-month group has one package: its row shows it alone.
        View year = packages.findViewHolderForAdapterPosition(2).itemView;
        // The row's right half, the parent of tv_month_right, becomes INVISIBLE rather than GONE,
        // so the left half keeps its place.
        assertEquals(View.INVISIBLE, ((View) year.findViewById(R.id.tv_month_right).getParent()).getVisibility());

        packages.findViewHolderForAdapterPosition(0).itemView.performClick();
        DeviceTopUpActivity topUp = follow(flow, DeviceTopUpActivity.class);
        // The page shows the package and its monthly average: 57.00 over 3 months gives 19.00.
        assertTrue(Screen.texts(topUp.getWindow().getDecorView()).containsAll(List.of("3个月基础包", "100分钟/月   月均19.00元")));
        tap(topUp.findViewById(R.id.ll_alipay));
        // Installed before paying, so the check for an installed Alipay passes.
        install("com.eg.android.AlipayGphone");
        // The count before paying, so the new order sits at index orders.
        int orders = backend.orders().size();
        // With no result queued on PayTask the payment reports cancelled, yet the order is already
        // stored on the backend, unpaid.
        assertEquals("支付取消", pay(topUp));
        List<Order> all = backend.orders();
        assertEquals(orders + 1, all.size());
        Order order = all.get(orders);
        assertEquals("zhifubao", order.rechargeType);
        assertFalse(order.paid);
        // The order string handed to PayTask carries the new order's id.
        assertTrue(PayTask.getRequestedOrders().get(0).contains(order.id));

        // A queued "9000" result gives the success toast.
        PayTask.setNextResultForTest("9000");
        assertEquals("支付成功", pay(topUp));
    }

    @Test
    public void phoneBillNamesNoFixedExpiryAndDoNotRemindGoesStraightToPackages() throws Exception {
        // Built directly with the extras the bill reads, skipping the settings screen.
        Bundle extras = new Bundle();
        extras.putString("deviceSimPhone", "14740021234");
        extras.putString("operator", "广东深圳移动");
        DeviceTelephoneChargeActivity bill = Robolectric.buildActivity(DeviceTelephoneChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceTelephoneChargeActivity.class).putExtras(extras)).setup().get();
        tap(bill.findViewById(R.id.tv_query_device));
        waitForRequests();
        RecyclerView messages = bill.findViewById(R.id.rv_device_charge);
        Screen.idleFor(100);
        View balance = messages.findViewHolderForAdapterPosition(0).itemView;
        // The balance answer carries no validity date, so the message names none.
        assertTrue(Screen.texts(balance).contains("尊敬的14740021234客户：您当前套餐是亲情守护卡 月租19元。"));

        // Ticking "不再提示" once, then cancelling: the next tap on the row opens the packages at once.
        tap(balance.findViewById(R.id.tv_from_phone_recharge));
        // Ticking then cancelling starts nothing, but the tick is kept: the next tap skips the
        // prompt.
        tap(Screen.dialog().findViewById(R.id.tv_tick_warm));
        tap(Screen.dialog().findViewById(R.id.tv_ui_cancel));
        assertNull(shadowOf(bill).getNextStartedActivity());
        tap(balance.findViewById(R.id.tv_from_phone_recharge));
        assertNull(Screen.dialog());
        QueryChargeFlowActivity flow = follow(bill, QueryChargeFlowActivity.class);
        assertEquals("14740021234", flow.getIntent().getStringExtra("deviceSimPhone"));
    }

    @Test
    public void singlePackagesOfEachPeriodShowAlone() throws Exception {
        // One package of 3, of 6 and of 12 months: the stand-in serves them on the same port for this case.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray products = data.getAsJsonArray("renewProducts");
        // Index 3 goes before index 1, so the second removal still hits the intended entry; the
        // other order would shift it.
        products.remove(3);
        products.remove(1);
        Path single = Files.createTempFile("standin-topup-single", ".json");
        Files.write(single, data.toString().getBytes(StandardCharsets.UTF_8));
        // Restarting on the same port keeps the address in the HOST_SETTING property valid.
        int port = backend.getPort();
        backend.stop();
        backend = StandInBackend.start(port, single);
        try {
            Bundle extras = new Bundle();
            extras.putString("deviceSimPhone", "14740021234");
            QueryChargeFlowActivity flow = Robolectric.buildActivity(QueryChargeFlowActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), QueryChargeFlowActivity.class).putExtras(extras)).setup().get();
            waitForRequests();
            RecyclerView packages = flow.findViewById(R.id.rv_query_charge_flow);
            Screen.idleFor(100);
            // Each group now holds one package, so each of the three rows shows only its base
            // package.
            assertEquals(3, packages.getAdapter().getItemCount());
            assertTrue(Screen.texts(packages).containsAll(List.of("3个月基础包", "6个月基础包", "12个月基础包")));
        } finally {
            backend.stop();
            // Runs even when an assertion fails, so later tests get the trimmed data again on the
            // same port.
            backend = StandInBackend.start(port, dataFile);
        }
    }

    @Test
    public void payChecksAndWeChat() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("flowName", "3个月基础包");
        extras.putString("totalPrice", "57.00");
        DeviceTopUpActivity topUp = Robolectric.buildActivity(DeviceTopUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceTopUpActivity.class).putExtras(extras)).setup().get();
        // None of the three failed checks below may reach the backend, which the count after them
        // confirms.
        int orders = backend.orders().size();
        // No payment method is ticked yet.
        assertEquals("请勾选支付方式", pay(topUp));
        tap(topUp.findViewById(R.id.ll_alipay));
        assertEquals("安装支付宝才能用支付呦~", pay(topUp));
        // Ticking WeChat unticks Alipay: only one method is ticked at a time.
        tap(topUp.findViewById(R.id.cb_wechat_pay));
        assertFalse(((android.widget.CheckBox) topUp.findViewById(R.id.cb_alipay)).isChecked());
        assertEquals("安装微信才能用支付呦~", pay(topUp));
        assertEquals(orders, backend.orders().size());

        install("com.eg.android.AlipayGphone");
        tap(topUp.findViewById(R.id.ll_alipay));
        PayTask.setNextResultForTest("4000");
        // A queued "4000" result gives the failure toast.
        assertEquals("支付失败", pay(topUp));
        // The order's amount is in cents: the totalPrice extra 57.00 becomes 5700.
        assertEquals(5700, backend.orders().get(orders).amt);

        // WeChat: the order's prepay goes to the WeChat app, whose answer comes back to WXPayEntryActivity.
        install("com.tencent.mm");
        tap(topUp.findViewById(R.id.ll_wechat_pay));
        // pay is not used, since this path shows no toast; the test waits for the order request
        // instead.
        tap(topUp.findViewById(R.id.tv_confirm_pay));
        waitForRequests();
        Order order = backend.orders().get(orders + 1);
        assertEquals("weixin", order.rechargeType);
        assertFalse(order.paid);
        // The payment request to WeChat is read from the application's shadow, where its start is
        // recorded.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class name matches the meta-data that install writes for WeChat.
        assertEquals("com.tencent.mm.PayEntry", toWeChat.getComponent().getClassName());
        // The prepay id is "wx" plus the order id without its first character, so an id "A123"
        // gives "wx123".
        assertEquals("wx" + order.id.substring(1), toWeChat.getStringExtra("_wxapi_payreq_prepayid"));

        Events subscriber = new Events();
        List<Integer> events = subscriber.keys;
        EventBus.getDefault().register(subscriber);
        try {
            // -2 gives the cancel toast and -1 the failure toast, and neither posts an event.
            assertEquals("取消支付", weChatAnswers(-2));
            assertEquals("支付失败", weChatAnswers(-1));
            assertTrue(events.isEmpty());
            // Only errCode 0 posts a MessageBusModel, with key 200, besides the success toast.
            weChatAnswers(0);
            assertTrue(ShadowToast.showedToast("支付成功"));
            assertEquals(List.of(200), events);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * Collects the first key of each MessageBusModel posted while it is registered.
     */
    public static final class Events {
        final List<Integer> keys = new ArrayList<>();

        @Subscribe
        public void on(MessageBusModel message) {
            keys.add(message.getKey0());
        }
    }

    /** Taps pay and returns the toast the page then shows. */
    private static String pay(DeviceTopUpActivity topUp) throws Exception {
        // Cleared first so an earlier toast is not taken for this one; the wait covers toasts
        // shown after a network answer.
        ShadowToast.reset();
        tap(topUp.findViewById(R.id.tv_confirm_pay));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** WeChat hands the payment result to the app's entry activity; returns its toast. */
    private static String weChatAnswers(int errCode) {
        // PayResp.toBundle packs the result the way WeChat returns it, and the extras below carry
        // the message fields for the entry activity to read.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 638058496)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 638058496, "com.tencent.mm"));
        ShadowToast.reset();
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The entry activity finishes right after handling the result, so its toast is read now.
        assertTrue(entry.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void install(String packageName) {
        // A package entry is enough for the app's installed-app check for Alipay or WeChat to
        // pass.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        // WeChat names the screen that takes the SDK's payment requests.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the next started intent, checks its target and builds that activity from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
