/*
 * Screen where the user types or picks a Wi-Fi name and password for a device. It then either
 * shows them as a QR code or, in switch-network mode, sends them to the server and polls for the
 * bind result; it also offers a Bluetooth path. Both static start methods build a join point and
 * closure by hand and pass them to PermissionsAspect, so the activity launches only if the aspect
 * proceeds. onResume fills mWifiModels from a scan and registers WifiBroadcastReceiver, which
 * keeps that list and the input fields in step with Wi-Fi events until onPause unregisters it. In
 * switch mode, mRunnable calls isNetSuccess first after 10 s and then every 3 s until a bind or a
 * mobile number comes back; onDestroy removes it.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.Permissions;
import com.belriria.keeperclient.aop.PermissionsAspect;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.aop.SingleClickAspect;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.api.NetConnectedByPwdApi;
import com.belriria.keeperclient.http.api.NetSuccessApi;
import com.belriria.keeperclient.http.api.WifiModel;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.manager.WifiHotManager;
import com.belriria.keeperclient.ui.dialog.BottomVerticalBluetoothDialog;
import com.belriria.keeperclient.ui.dialog.BottomVerticalMenuDialog;
import com.belriria.keeperclient.ui.dialog.LinkWifiWaitDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.utils.SystemUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.belriria.keeperclient.utils.WifiUtils;
import com.belriria.keeperclient.widget.PasswordEditText;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjy.bluetooth.HBluetooth;
import com.hjy.bluetooth.entity.BluetoothDevice;
import com.hjy.bluetooth.exception.BluetoothException;
import com.hjy.bluetooth.inter.BleMtuChangedCallback;
import com.hjy.bluetooth.inter.BleNotifyCallBack;
import com.hjy.bluetooth.inter.ConnectCallBack;
import com.hjy.bluetooth.operator.abstra.Sender;

import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public final class ConfigWifiNetActivity extends AppActivity {

    /**
     * Static descriptions of the two start signatures, built once in the static block and reused
     * by every call to make the per-call join point.
     */
    private static final JoinPoint.StaticPart START_STATIC_PART;
    private static final JoinPoint.StaticPart START_WITH_BUNDLE_STATIC_PART;

    /**
     * Annotations cached after the first reflective lookup, so getDeclaredMethod runs only while
     * the field is still null.
     */
    private static Annotation sStartAnnotation;
    private static Annotation sStartWithBundleAnnotation;
    private static Annotation sOnClickAnnotation;

    static {
        Factory factory = new Factory("ConfigWifiNetActivity.java", ConfigWifiNetActivity.class);
        // The modifier string 9 is public (1) plus static (8), matching both start methods; the
        // bundle overload lists its two parameter types and names separated by colons.
        START_STATIC_PART = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("9", "start", "com.belriria.keeperclient.ui.activity.ConfigWifiNetActivity",
                        "com.belriria.keeperclient.base.BaseActivity", "activity", "", "void"), 100);
        START_WITH_BUNDLE_STATIC_PART = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("9", "start", "com.belriria.keeperclient.ui.activity.ConfigWifiNetActivity",
                        "com.belriria.keeperclient.base.BaseActivity:android.os.Bundle", "activity:bundle", "", "void"), 105);
    }

    private TitleBar pageTitle;
    private AppCompatEditText etWifiSsid;
    private PasswordEditText petWifiPassword;
    private AppCompatTextView tvOtherWay, tvConfigBluetooth;
    private LinearLayoutCompat llPlayVideo;
    private AppCompatTextView tvPlayVideo;
    private AppCompatTextView tvStartConfigConn;

    private WifiHotManager mWifiHotManager;
    private WifiManager mWifiManager;
    private OutputStream outputStream;

    private WifiBroadcastReceiver mWifiBroadcastReceiver;

    /**
     * Device identifier read from the DeviceAP extra and sent as sn by startConnWifi; it stays
     * null when the screen opens without extras.
     */
    private String mDeviceAP;

    /**
     * Filled from the input fields by startConfigConn and by a pick in selectNetwork, read by
     * startConnWifi and checkSocketConnection, and cleared to null in finish.
     */
    private String mWifiSsid;
    private String mWifiPassword;

    /**
     * 1 after a CONNECTED broadcast and 2 after CONNECTING. wifiListSet labels 1 as connected and
     * any other value as connecting, so the initial 0 also shows as connecting.
     */
    private int iConnectType = 0; //WiFi连接状态
    /**
     * Counts successful socket writes; only the write that brings it to 1 starts the CheckNetConn
     * polling loop. finish resets it to 0.
     */
    private int iSocketCount = 0; // Socket发送状态
    private int iJumpTypeTaDevice = 0; // 是否跳转至TA设备 0:不是; 1:是;

    /**
     * Copied from the stored CheckNetConn flag inside the socket polling loop; once true, later
     * passes return before polling.
     */
    private boolean isCheckNetConn = false; // 是否开始检查网络连接

    /**
     * Wait dialog shown by startConnWifi and dismissed by whichever success path arrives first: a
     * message event, the isNetSuccess poll or the socket poll.
     */
    LinkWifiWaitDialog.Builder mLinkWifiWaitDialog;

    /**
     * Scan list shown by selectNetwork; it is rebuilt by scanWifiResult and reordered by
     * wifiListSet so the connected or connecting network sits at index 0.
     */
    private final List<WifiModel> mWifiModels = new ArrayList<>();

    // 经权限切面申请定位权限后再打开页面
    @Permissions({Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION})
    public static void start(BaseActivity context) {
        // The state array order (context, joinPoint) must match the indexes
        // ConfigWifiNetActivity$AjcClosure1.run reads, or the casts there fail.
        try {
            JoinPoint joinPoint = Factory.makeJP(START_STATIC_PART, null, null, context);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            Object[] state = {context, joinPoint};
            // Proceeding on the returned join point runs the closure, and so doStart.
            ProceedingJoinPoint proceedingJoinPoint = new ConfigWifiNetActivity$AjcClosure1(state).linkClosureAndJoinPoint(65536);
            Annotation annotation = sStartAnnotation;
            if (annotation == null) {
                annotation = ConfigWifiNetActivity.class.getDeclaredMethod("start", BaseActivity.class)
                        .getAnnotation(Permissions.class);
                sStartAnnotation = annotation;
            }
            // The aspect receives the annotation's permission list; doStart runs only if the
            // aspect proceeds.
            aspect.aroundJoinPoint(proceedingJoinPoint, (Permissions) annotation);
        } catch (Throwable throwable) {
            // Any Throwable, including a checked one from getDeclaredMethod or from the aspect,
            // leaves start unwrapped through rethrow.
            throw rethrow(throwable);
        }
    }

    /**
     * Launch body reached through ConfigWifiNetActivity$AjcClosure1.run once the aspect proceeds.
     */
    static final void doStart(BaseActivity context, JoinPoint joinPoint) {
        context.startActivity(ConfigWifiNetActivity.class);
    }

    /**
     * Same flow as the one-argument start, but it carries the bundle as extras into initView.
     */
    @Permissions({Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION})
    public static void start(BaseActivity context, Bundle bundle) {
        try {
            JoinPoint joinPoint = Factory.makeJP(START_WITH_BUNDLE_STATIC_PART, null, null, context, bundle);
            PermissionsAspect aspect = PermissionsAspect.aspectOf();
            // State order (context, bundle, joinPoint) must match the indexes
            // ConfigWifiNetActivity$AjcClosure3.run reads.
            Object[] state = {context, bundle, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new ConfigWifiNetActivity$AjcClosure3(state).linkClosureAndJoinPoint(65536);
            Annotation annotation = sStartWithBundleAnnotation;
            if (annotation == null) {
                // Looks up the two-parameter overload, so this cache is separate from the one used
                // by the single-argument start.
                annotation = ConfigWifiNetActivity.class.getDeclaredMethod("start", BaseActivity.class, Bundle.class)
                        .getAnnotation(Permissions.class);
                sStartWithBundleAnnotation = annotation;
            }
            aspect.aroundJoinPoint(proceedingJoinPoint, (Permissions) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final void doStartWithBundle(BaseActivity context, Bundle bundle, JoinPoint joinPoint) {
        context.startActivity(ConfigWifiNetActivity.class, bundle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_wifi_net;
    }

    @Override
    protected void initView() {

        // Without extras, iJumpTypeTaDevice stays 0 (configuration mode) and mDeviceAP stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            iJumpTypeTaDevice = bundle.getInt("JumpTypeTaDeviceSetting", 0);
            mDeviceAP = bundle.getString("DeviceAP", "");
        }

        pageTitle = findViewById(R.id.page_title);
        etWifiSsid = findViewById(R.id.et_wifi_ssid);
        petWifiPassword = findViewById(R.id.pet_wifi_password);
        tvOtherWay = findViewById(R.id.tv_other_way);
        tvConfigBluetooth = findViewById(R.id.tv_config_bluetooth);
        llPlayVideo = findViewById(R.id.ll_play_video);
        tvPlayVideo = findViewById(R.id.tv_play_video);
        tvStartConfigConn = findViewById(R.id.tv_start_config_conn);

        mWifiHotManager = WifiHotManager.getInstance(getContext());
        mLinkWifiWaitDialog = new LinkWifiWaitDialog.Builder(getContext());
        // WifiManager is taken from the application context rather than the activity.
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // Switch-network mode hides the Bluetooth, alternative-way and video entries and starts
        // server polling 10 * 1000 = 10000 ms after the screen opens, before the user has
        // submitted anything.
        if (iJumpTypeTaDevice == 1) {
            pageTitle.setTitle(R.string.switch_network);
            tvStartConfigConn.setText(R.string.start_switch_net);
            tvConfigBluetooth.setVisibility(View.GONE);
            tvOtherWay.setVisibility(View.GONE);
            llPlayVideo.setVisibility(View.GONE);
            postDelayed(mRunnable, 10 * 1000);
        } else {
            pageTitle.setTitle(R.string.config_network);
            tvStartConfigConn.setText(R.string.start_config_conn);
            tvConfigBluetooth.setVisibility(View.VISIBLE);
            tvOtherWay.setVisibility(View.VISIBLE);
            llPlayVideo.setVisibility(View.VISIBLE);
            tvPlayVideo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        }

        // All four views route to onClick, which tells them apart by id.
        setOnClickListener(R.id.tv_select_network, R.id.tv_start_config_conn, R.id.tv_config_bluetooth, R.id.ll_play_video);

    }

    @Override
    protected void initData() {
        // Bluetooth configuration is applied once here; searchBluetooth and connectBle rely on the
        // HBluetooth singleton already holding it.
        initBluetooth();
    }

    /**
     * Duplicate-click filtering is done by hand through isFastClick rather than left to the
     * annotation alone.
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        // A click inside the window set by the SingleClick value is dropped before any branch
        // runs.
        if (isFastClick(view)) {
            return;
        }

        if (view.getId() == R.id.tv_select_network) {
            selectNetwork();
        } else if (view.getId() == R.id.tv_start_config_conn) {
            startConfigConn();
        } else if (view.getId() == R.id.tv_config_bluetooth) {
            enableBluetooth();
        } else if (view.getId() == R.id.ll_play_video) {
            String videoDetails = "速度与激情特别行动";
            String  videoUrl = "http://vfx.mtime.cn/Video/2019/06/29/mp4/190629004821240734.mp4";
            // Opens the player in portrait with a fixed title and source.
            new PublicPlayVideoActivity.Builder()
                    .setVideoTitle(videoDetails)
                    .setVideoSource(videoUrl)
                    .setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .start(getContext());
        }
    }

    // 防重复点击：同一标识(类名.方法名(参数))在注解给定的毫秒数内只响应一次, 状态与 SingleClickAspect 共用
    private boolean isFastClick(View view) {
        try {
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Annotation annotation = sOnClickAnnotation;
            if (annotation == null) {
                annotation = ConfigWifiNetActivity.class.getDeclaredMethod("onClick", View.class)
                        .getAnnotation(SingleClick.class);
                sOnClickAnnotation = annotation;
            }
            SingleClick singleClick = (SingleClick) annotation;
            // The tag embeds view.toString(), so different views produce different tags.
            String tag = ConfigWifiNetActivity.class.getName() + ".onClick(" + view + ")";
            long currentTimeMillis = System.currentTimeMillis();
            // Blocks only when both hold. Example with value 1000: a click on the same view at
            // 5000 ms after one at 4500 ms gives 500 < 1000 with an equal tag, so it returns true.
            // A click on another view at the same time has a different tag, so it passes.
            if (currentTimeMillis
                    - SingleClickAspect.ajc$inlineAccessFieldGet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTime(aspect)
                    < singleClick.value()
                    && tag.equals(SingleClickAspect.ajc$inlineAccessFieldGet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(aspect))) {
                LogUtils.info(singleClick.value() + " 毫秒内发生快速点击：" + tag);
                return true;
            }
            // Time and tag are recorded only for accepted clicks, so repeated blocked clicks do
            // not extend the window.
            SingleClickAspect.ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTime(aspect,
                    currentTimeMillis);
            SingleClickAspect.ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(aspect,
                    tag);
            return false;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 无可用网络时提示并返回 false
    private static boolean isNetworkAvailable() {
        // Returns true when the application or ConnectivityManager is null; it reports failure
        // (with a toast) only when an active network is missing or not connected.
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager connectivityManager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    ToastUtils.showToast(R.string.common_network_error);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens the device picker only when an adapter exists and is already on; otherwise it just
     * toasts.
     */
    private void enableBluetooth() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                searchBluetooth();
            } else {
                toast("请打开蓝牙");
            }
        } else {
            toast("设备不支持蓝牙");
        }
    }

    private void startConfigConn() {
        // Location services are checked first, so with them off nothing else is validated.
        boolean isOpenLoc = SystemUtils.isLocationEnabled(getContext());
        if (!isOpenLoc) {
            toast("请将定位开启");
            LogUtils.info("请将定位开启");
            return;
        }
        boolean hasLocationPermissions = XXPermissions.isGranted(getContext(), Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION);
        // With Wi-Fi on, a missing location permission only toasts. With Wi-Fi off, the last
        // branch runs whether or not permission is held.
        if (!hasLocationPermissions && mWifiHotManager.isWifiEnable()) {
            toast("请将定位权限打开");
            LogUtils.info("请将定位权限打开");
        } else if (hasLocationPermissions && mWifiHotManager.isWifiEnable()) {
            // Input is trimmed before every check, so surrounding spaces neither count toward the
            // length nor reach the device.
            mWifiSsid = Objects.requireNonNull(etWifiSsid.getText()).toString().trim();
            if (TextUtils.isEmpty(mWifiSsid)) {
                toast(R.string.wifi_ssid_hint);
                return;
            } else {
                // Semicolons are refused in both name and password because the pair is stored as
                // name;password and split on ; when that network reconnects.
                if (mWifiSsid.contains(";")) {
                    toast("Wifi名称不能含有逗号字符");
                    return;
                }
            }
            mWifiPassword = Objects.requireNonNull(petWifiPassword.getText()).toString().trim();
            if (TextUtils.isEmpty(mWifiPassword)) {
                toast(R.string.wifi_password_hint);
                return;
            }
            // The length check runs on the trimmed text: 1234567 is rejected and 12345678 is
            // accepted.
            if (mWifiPassword.length() < 8) {
                toast(R.string.wifi_password_length_hint);
                return;
            }
            if (mWifiPassword.contains(";")) {
                toast("密码不能含有逗号字符");
                return;
            }

            // Example: name Home and password 12345678 are stored as Home;12345678. The receiver
            // reads this back to refill the password when Home connects.
            String saveWifiPassword = mWifiSsid + ";" + mWifiPassword;
            MMKVUtils.get().setString("SaveWifiPasswd", saveWifiPassword);

            // Switch mode sends the credentials to the server; configuration mode encodes them in
            // a QR code on the next screen.
            if (iJumpTypeTaDevice == 1) {
                startConnWifi();
            } else {
                Bundle bundle = new Bundle();
                String loginMobile = MMKVUtils.get().getString("LoginMobile", "");
                // Uses the WIFI: QR layout with T, P, S and H fields. The password is followed by
                // a fixed marker, and an extra M field carries the stored login mobile (empty
                // string if none).
                String qrCodeContent = "WIFI:" + "T:" + "WPA;" + "P:" + mWifiPassword + "***Ysl***;" + "S:" + mWifiSsid + ";" + "M:" + loginMobile + ";" + "H:false;";
                bundle.putString("QrCodeUrl", qrCodeContent);
                ShowConfigQrCodeActivity.start(this, bundle);
            }

        } else {
            toast("配网需开WiFi");
            LogUtils.info("配网需开WiFi");
        }
    }

    /**
     * Besides the annotation, it checks connectivity itself and returns silently after the toast
     * from isNetworkAvailable.
     */
    @CheckNet
    private void startConnWifi() {
        if (!isNetworkAvailable()) {
            return;
        }

        // The dialog is shown only if not already showing, so repeated submits do not stack it.
        if (mLinkWifiWaitDialog != null) {
            if (!mLinkWifiWaitDialog.isShowing()) {
                mLinkWifiWaitDialog.show();
            }
        }

        NetConnectedByPwdApi connectedByPwdApi = new NetConnectedByPwdApi();
        connectedByPwdApi.setWName(mWifiSsid);
        connectedByPwdApi.setWPwd(mWifiPassword);
        connectedByPwdApi.setSn(mDeviceAP);
        connectedByPwdApi.setMobile(MMKVUtils.get().getString("LoginMobile", ""));
        // The request carries name, password, device sn from the extras, stored login mobile and a
        // fixed type 6.
        connectedByPwdApi.setType(6);

        EasyHttp.get(this)
                .api(connectedByPwdApi)
                .request(new HttpCallback<HttpData<NetConnectedByPwdApi.NetConnectedByPwdModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<NetConnectedByPwdApi.NetConnectedByPwdModel> data, boolean cache) {
                        try {
                            if (data.getCode() != 200) {
                                if (CommonUtils.haveLogin(data.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(data.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }

                    }
                });

    }

    /**
     * One shared instance, so the removeCallbacks calls in isNetSuccess and onDestroy cancel the
     * same posting that initView and isNetSuccess schedule.
     */
    final Runnable mRunnable = () -> isNetSuccess();

    @Override
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
        super.onReceiveMessageEvent(messageBusModel);
        LogUtils.info("onReceiveMessageEvent: " + messageBusModel.getKey0() + "-" + messageBusModel.getValue0());
        if (messageBusModel.getKey0() == 200) {
            toast("设备已配网成功");
            LogUtils.info("设备已配网成功...");
            if (mLinkWifiWaitDialog != null) {
                if (mLinkWifiWaitDialog.isShowing()) {
                    mLinkWifiWaitDialog.dismiss();
                }
            }
        }
    }

    /**
     * Polling step. With no network it returns without reposting, so polling stops until something
     * posts mRunnable again.
     */
    @CheckNet
    private void isNetSuccess() {
        if (!isNetworkAvailable()) {
            return;
        }

        NetSuccessApi netSuccessApi = new NetSuccessApi();

        EasyHttp.get(this)
                .api(netSuccessApi)
                .request(new HttpCallback<HttpData<NetSuccessApi.NetSuccessModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<NetSuccessApi.NetSuccessModel> data) {
                        try {
                            // Outcomes for code 200: hasBind true stops polling, closes the dialog
                            // and toasts. hasBind false with a mobile stops polling and opens
                            // AlreadyBindDeviceActivity with MobilePhone. hasBind false with an
                            // empty mobile reposts after 3 * 1000 = 3000 ms. A null model posts
                            // nothing, so polling ends.
                            if (data.getCode() == 200) {
                                NetSuccessApi.NetSuccessModel model = data.getData();
                                if (null != model) {
                                    if (model.isHasBind()) {
                                        getHandler().removeCallbacks(mRunnable);
                                        if (mLinkWifiWaitDialog != null) {
                                            if (mLinkWifiWaitDialog.isShowing()) {
                                                mLinkWifiWaitDialog.dismiss();
                                            }
                                        }
                                        toast("设备已配网成功");
                                    } else {
                                        String mobilePhone = model.getMobile();
                                        if (!TextUtils.isEmpty(mobilePhone)) {
                                            getHandler().removeCallbacks(mRunnable);
                                            if (mLinkWifiWaitDialog != null) {
                                                if (mLinkWifiWaitDialog.isShowing()) {
                                                    mLinkWifiWaitDialog.dismiss();
                                                }
                                            }
                                            Bundle bundle = new Bundle();
                                            bundle.putString("MobilePhone", mobilePhone);
                                            startActivity(AlreadyBindDeviceActivity.class, bundle);
                                        } else {
                                            postDelayed(mRunnable, 3 * 1000);
                                        }
                                    }
                                }
                            } else {
                                // A non-200 code posts nothing either; only codes that
                                // CommonUtils.haveLogin accepts lead back to login.
                                if (CommonUtils.haveLogin(data.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });

    }

    // 要连接的网络
    private void selectNetwork() {
        // The list is empty until a scan has run, for example when onResume stopped early on a
        // location or Wi-Fi check.
        if (mWifiModels.size() > 0) {
            new BottomVerticalMenuDialog.Builder(getContext())
                    .setShowType(1)
                    .setTitle("请选择Wi-Fi网络")
                    .setList(mWifiModels)
                    .setCancelable(true)
                    .setAutoDismiss(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(new BottomVerticalMenuDialog.OnListener<WifiModel>() {
                        @Override
                        public void onSelected(BaseDialog dialog, int position, WifiModel itemModel) {
                            // Picking a network fills the name and clears the password, so a
                            // password from another network is never submitted with it.
                            mWifiSsid = itemModel.getWifiName();
                            etWifiSsid.setText(mWifiSsid);
                            mWifiPassword = "";
                            petWifiPassword.setText(mWifiPassword);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            toast("暂无搜索到附近Wifi, 请先将定位/WiFi打开");
        }
    }

    // WiFi 状态广播接收器
    private final class WifiBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered in onResume and unregistered in onPause. It updates mWifiModels and the outer
         * input fields directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) { // 这个监听Wifi的打开与关闭，与Wifi的连接无关
                // A missing extra falls back to 0, which is WIFI_STATE_DISABLING, so it is logged
                // as disabling rather than as unknown.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_DISABLED:
                        LogUtils.info("Wifi已经关闭...");
                        break;
                    case WifiManager.WIFI_STATE_DISABLING:
                        LogUtils.info("Wifi正在关闭...");
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        LogUtils.info("Wifi已经打开...");
                        // Wi-Fi turning on rebuilds the list from the latest scan results.
                        scanWifiResult();
                        break;
                    case WifiManager.WIFI_STATE_ENABLING:
                        LogUtils.info("Wifi正在打开...");
                        break;
                    default:
                        LogUtils.info("未知状态...");
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) { // 这个监听Wifi的连接状态即是否连上了一个有效网络。断开Wifi或者连接Wifi，以及输错密码都会改变
                LogUtils.info("网络状态发生改变...");
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                LogUtils.info("NetworkInfo: " + networkInfo);
                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    LogUtils.info("热点Wifi连接已断开...");
                    // A disconnect relabels every entry as not connected but leaves the order as
                    // it was.
                    for (WifiModel wifiModel : mWifiModels) {
                        wifiModel.setState("未连接");
                    }
                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                    WifiInfo connectedWifi = mWifiHotManager.getConnectedWifiInfo();
                    if (connectedWifi == null) {
                        return;
                    }
                    String connectWifi = connectedWifi.getSSID();
                    LogUtils.info("已连接到网络: " + connectWifi);
                    // getSSID returns the name in double quotes, e.g. "Home", which becomes Home
                    // here.
                    String connectWifiName = connectWifi.replace("\"", "").replace("\"", "");
                    // 部分手机没有返回Wifi名称
                    if (!TextUtils.equals("<unknown ssid>", connectWifiName)) {
                        LogUtils.info("Wifi连接上了..." + connectWifiName);
                        // The raw SSID is checked for YESEN_ so such networks are never copied
                        // into the input fields. For others, the password is filled only when the
                        // stored name matches: stored Home;12345678 and connected Home give
                        // 12345678.
                        if (!connectWifi.contains("YESEN_")) {
                            etWifiSsid.setText(connectWifiName);
                            String saveWifiPasswd = MMKVUtils.get().getString("SaveWifiPasswd", "");
                            if (saveWifiPasswd.contains(";")) {
                                String[] wifiArray = saveWifiPasswd.split(";");
                                if (TextUtils.equals(connectWifiName, wifiArray[0])) {
                                    String wifiPasswd = !TextUtils.isEmpty(wifiArray[1]) ? wifiArray[1] : "";
                                    petWifiPassword.setText(wifiPasswd);
                                }
                            }
                        }
                    }
                    // This runs even for an unknown SSID; the quoted SSID is passed on because
                    // wifiListSet compares against quoted names.
                    iConnectType = 1;
                    wifiListSet(connectWifi, iConnectType);
                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                    LogUtils.info("Wifi正在连接...");
                    WifiInfo connectingWifi = mWifiHotManager.getConnectedWifiInfo();
                    // Stored before the null check, so a later wifiListChange reuses 2 even when
                    // this broadcast could not mark an entry.
                    iConnectType = 2;
                    if (connectingWifi != null) {
                        wifiListSet(connectingWifi.getSSID(), iConnectType);
                    }
                } else {
                    // Other states are only logged and change neither the list nor iConnectType.
                    NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                    if (NetworkInfo.DetailedState.CONNECTING == detailedState) {
                        LogUtils.info("Wifi连接中...");
                    } else if (NetworkInfo.DetailedState.AUTHENTICATING == detailedState) {
                        LogUtils.info("正在验证身份信息...");
                    } else if (NetworkInfo.DetailedState.OBTAINING_IPADDR == detailedState) {
                        LogUtils.info("正在获取IP地址...");
                    } else if (NetworkInfo.DetailedState.FAILED == detailedState) {
                        LogUtils.info("Wifi连接失败, 请重新试...");
                    }
                }

            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                LogUtils.info("正在扫描附近可用的Wifi...");
                // Scan results rebuild the list and reapply the last known connection state.
                wifiListChange();
            }
        }

        // 通过 Socket 把 WiFi 名称和密码发给设备, 然后轮询配网结果
        private void checkSocketConnection() {
            // Blocks with sleeps and socket I/O, so it has to run off the main thread, where
            // Android rejects the socket connect. It sends a JSON object with com, name and
            // password to port 54321 at the address WifiUtils.getWifiRouteIpAddress returns, then
            // polls the stored CheckNetConn flag every 3 s.
            try {
                Thread.sleep(1000);
                Socket socket = new Socket(WifiUtils.getWifiRouteIpAddress(getContext()), 54321);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("com", "yesen");
                jsonObject.put("name", mWifiSsid);
                jsonObject.put("password", mWifiPassword);
                outputStream = socket.getOutputStream();
                if (outputStream != null) {
                    String result = jsonObject.toString();
                    LogUtils.info("发送到设备端的信息-name: " + mWifiSsid);
                    // getBytes uses the platform default charset.
                    outputStream.write(result.getBytes());
                    iSocketCount++;
                }
                LogUtils.info("SocketCount: " + iSocketCount);
                // Only the first successful send polls; a second send (count 2) only writes.
                if (iSocketCount == 1) {
                    do {
                        // Once the flag has been seen true, a later pass returns at once without
                        // toasting or navigating again.
                        if (isCheckNetConn) {
                            return;
                        }
                        LogUtils.info("isCheckNetConn0: " + isCheckNetConn);
                        Thread.sleep(3000);
                        isCheckNetConn = MMKVUtils.get().getBoolean("CheckNetConn", false);
                        LogUtils.info("isCheckNetConn1: " + isCheckNetConn);
                    } while (!isCheckNetConn);
                    toast("设备已配网成功");
                    LogUtils.info("设备已配网成功...");
                    if (mLinkWifiWaitDialog != null) {
                        if (mLinkWifiWaitDialog.isShowing()) {
                            mLinkWifiWaitDialog.dismiss();
                        }
                    }

                    // Only configuration mode opens the placement screen and clears the stored
                    // flag; in switch mode the flag is cleared in finish.
                    if (iJumpTypeTaDevice == 0) {
                        PlaceNurseDeviceActivity.start(ConfigWifiNetActivity.this);
                        MMKVUtils.get().setBoolean("CheckNetConn", false);
                    }

                }
            } catch (Exception e) {
                // Any failure (connect, write, JSON or interrupted sleep) is only logged, and
                // iSocketCount stays as it was.
                LogUtils.err(e.toString());
            }
        }

    }

    /**
     * 扫描Wifi数据
     */
    public void scanWifiResult() {
        // Results are de-duplicated by noSameWifiName before use. A null or empty result leaves
        // the list empty, and every entry starts as not connected, so callers reapply the
        // connection state through wifiListSet.
        List<ScanResult> scanResultList = mWifiHotManager.getWifiScanResult();
        List<ScanResult> scanResults = mWifiHotManager.noSameWifiName(scanResultList);
        mWifiModels.clear();
        if (!CommonUtils.isNullOrEmpty(scanResults)) {
            for (int i = 0, len = scanResults.size(); i < len; i++) {
                WifiModel wifiModel = new WifiModel();
                wifiModel.setWifiName(scanResults.get(i).SSID);
                wifiModel.setState("未连接");
                wifiModel.setCapabilities(scanResults.get(i).capabilities);
                // The raw signal level goes through getLevel and is stored as a string.
                wifiModel.setLevel(mWifiHotManager.getLevel(scanResults.get(i).level)+"");
                mWifiModels.add(wifiModel);
                Collections.sort(mWifiModels);
            }
        }
    }

    /**
     * Each failed check returns before scanning and registering, so mWifiBroadcastReceiver still
     * points at the receiver from an earlier resume, if any.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean isOpenLoc = SystemUtils.isLocationEnabled(getContext());
        if (!isOpenLoc) {
            toast("请将定位开启");
            LogUtils.info("请将定位开启");
            return;
        }

        boolean hasLocationPermissions = XXPermissions.isGranted(getContext(), Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION);
        if (!hasLocationPermissions) {
            toast("请将定位权限打开");
            LogUtils.info("请将定位权限打开");
            return;
        }

        if (!mWifiHotManager.isWifiEnable()) {
            toast("配网需开WiFi");
            LogUtils.info("配网需开WiFi");
            return;
        }

        scanWifiResult();

        // 注册 WiFi 广播监听
        mWifiBroadcastReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // 监听Wifi打开与关闭
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // 监听Wifi连接状态
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(mWifiBroadcastReceiver, intentFilter);
    }

    /**
     * The catch covers unregistering a receiver that is no longer registered. This happens when a
     * resume stopped on a check after an earlier pause had already removed the same receiver; the
     * exception is only logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWifiBroadcastReceiver != null) {
                unregisterReceiver(mWifiBroadcastReceiver);
            }
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }

    /**
     * 扫描完毕， 要连接的网络连接状态设置(未连接/已连接/正在连接)
     * 扫描wifi列表, 使结果显示在已连接或正在连接的上面
     */
    public void wifiListChange() {
        // Rebuilding first resets the list, and marking the connected network afterwards puts it
        // back at the top.
        scanWifiResult();
        WifiInfo connectedWifiInfo = mWifiHotManager.getConnectedWifiInfo();
        if (connectedWifiInfo != null) {
            wifiListSet(connectedWifiInfo.getSSID(), iConnectType);
        }
    }

    /**
     * 扫描完毕， 要连接的网络连接状态设置(未连接/已连接/正在连接)
     */
    public void wifiListSet(String connectSsid, int connectType) {
        // The list is relabelled and re-sorted first, so only the network matched in this call
        // ends up marked. An empty list returns before any change.
        if (CommonUtils.isNullOrEmpty(mWifiModels)) return;
        for (WifiModel wifiModel : mWifiModels) {
            wifiModel.setState("未连接");
        }
        Collections.sort(mWifiModels);
        WifiModel connectModel = new WifiModel();
        int connectIndex = -1;
        for (int i = 0, len = mWifiModels.size(); i < len; i++) {
            WifiModel wifiModel = mWifiModels.get(i);
            // Only the first match counts. Names are wrapped in quotes to match the quoted form
            // getSSID returns: entry Home matches "Home".
            if (connectIndex == -1 && ("\"" + wifiModel.getWifiName() + "\"").equals(connectSsid)) {
                connectModel.setLevel(wifiModel.getLevel());
                connectModel.setWifiName(wifiModel.getWifiName());
                connectModel.setCapabilities(wifiModel.getCapabilities());
                connectModel.setState(connectType == 1 ? "已连接" : "正在连接");
                connectIndex = i;
            }
        }

        // 连接成功或正在连接网络放到首位
        if (connectIndex != -1) {
            mWifiModels.remove(connectIndex);
            mWifiModels.add(0, connectModel);
        }
    }

    /**
     * Uses one characteristic for both write and notify and requests an MTU of 200; both MTU
     * callbacks only log.
     */
    private void initBluetooth() {
        // 连接配置
        HBluetooth.BleConfig bleConfig = new HBluetooth.BleConfig();
        bleConfig.withServiceUUID("00001803-0000-1000-8000-00805F9B34FB") // 蓝牙服务UUID
                .withWriteCharacteristicUUID("00002A06-0000-1000-8000-00805F9B34FB") // 写操作特征值UUID
                .withNotifyCharacteristicUUID("00002A06-0000-1000-8000-00805F9B34FB") // 通知读取操作特征值UUID
                .setMtu(200, new BleMtuChangedCallback() {
                    @Override
                    public void onSetMTUFailure(int realMtuSize, BluetoothException bleException) {
                        LogUtils.err("realMtuSize: " + realMtuSize + ", bleException: " + bleException.getMessage());
                    }
                    @Override
                    public void onMtuChanged(int mtuSize) {
                        LogUtils.info("mtuSize: " + mtuSize);
                    }
                });

        // Enables Bluetooth on the HBluetooth singleton and applies the config that later connects
        // use.
        HBluetooth.getInstance().enableBluetooth()
                .setBleConfig(bleConfig);
    }

    /**
     * The picker stays open after a selection; connectBle's callbacks close it on connect or
     * disconnect.
     */
    private void searchBluetooth() {
        new BottomVerticalBluetoothDialog.Builder(getContext())
                .setShowType(2)
                .setTitle("请选择设备蓝牙")
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new BottomVerticalBluetoothDialog.OnListener<BluetoothDevice>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, BluetoothDevice itemModel) {
                        // Called before connecting; connectBle balances it with hideDialog on
                        // connect, disconnect or error.
                        showDialog2(1);
                        connectBle(itemModel, dialog);
                    }
                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void connectBle(final BluetoothDevice bleDevice, BaseDialog dialog) {
        HBluetooth hBluetooth = HBluetooth.getInstance();
        // Scanning is cancelled before the connect attempt.
        hBluetooth.cancelScan();

        hBluetooth.connect(bleDevice,
                new ConnectCallBack() {
                    @Override
                    public void onConnecting() {
                        LogUtils.info("onConnecting: 连接中...");
                    }
                    @Override
                    public void onConnected(Sender sender) {
                        LogUtils.info("onConnected: 连接成功, isConnected: " + hBluetooth.isConnected());
                        toast("连接成功");
                        Bundle bundle = new Bundle();
                        bundle.putString("bluetoothName", bleDevice.getName());
                        // A successful connection opens the Bluetooth setup screen with the device
                        // name, then closes the picker.
                        ConfigBluetoothActivity.start(ConfigWifiNetActivity.this, bundle);
                        dialog.dismiss();
                        hideDialog();
                    }
                    @Override
                    public void onDisConnecting() {
                        LogUtils.info("onDisConnecting: 断开连接中...");
                        hideDialog();
                        dialog.dismiss();
                    }
                    @Override
                    public void onDisConnected() {
                        LogUtils.info("onDisConnecting: 已断开连接...isConnected: " + hBluetooth.isConnected());
                    }
                    @Override
                    public void onError(int errorType, String errorMsg) {
                        toast("连接超时，请重新连接");
                        LogUtils.info("onError: 错误类型: " + errorType + " ,错误原因: " + errorMsg);
                        hideDialog();
                    }
                }, new BleNotifyCallBack() {
                    @Override
                    public void onNotifySuccess() {
                        LogUtils.info("onNotifySuccess: 打开通知成功...");
                    }
                    @Override
                    public void onNotifyFailure(BluetoothException bleException) {
                        LogUtils.info("onNotifyFailure: 打开通知失败..." + bleException.getMessage());
                    }
                });

    }

    @Override
    public void finish() {
        super.finish();
        mWifiSsid = null;
        mWifiPassword = null;
        iSocketCount = 0;
        MMKVUtils.get().setBoolean("CheckNetConn", false);
    }

    @Override
    protected void onDestroy() {
        // Releases the Bluetooth singleton. Only switch mode posts mRunnable, so only that mode
        // removes it.
        super.onDestroy();
        HBluetooth.getInstance().release();
        if (iJumpTypeTaDevice == 1) {
            getHandler().removeCallbacks(mRunnable);
        }
    }

    // 不经包装地重新抛出任意异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass through
        // without being declared; the return type lets callers write throw rethrow(...).
        throw (T) throwable;
    }

}
