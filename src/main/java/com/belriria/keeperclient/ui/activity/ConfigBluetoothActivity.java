/*
 * Lets the user pick or type a Wi-Fi name and password and sends them to a Bluetooth device as one
 * text command, then polls the server until it reports the device's binding result. initData posts
 * the first poll 10 s after start, and isNetSuccess reposts itself every 3 s until the reply ends
 * the polling. While the screen is resumed, a broadcast receiver follows Wi-Fi switch, connection
 * and scan events. It rebuilds mWifiModels from scan results and moves the connected network to
 * the front. The shared list and iConnectType feed the network picker and the connection labels,
 * and onPause unregisters the receiver.
 */
package com.belriria.keeperclient.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.Permissions;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.NetSuccessApi;
import com.belriria.keeperclient.http.api.WifiModel;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.WifiHotManager;
import com.belriria.keeperclient.ui.dialog.BottomVerticalMenuDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.utils.SystemUtils;
import com.belriria.keeperclient.widget.PasswordEditText;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjy.bluetooth.HBluetooth;
import com.hjy.bluetooth.exception.BluetoothException;
import com.hjy.bluetooth.inter.SendCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ConfigBluetoothActivity extends AppActivity {

    private AppCompatTextView tvBluetoothDevice;
    private AppCompatEditText etWifiSsid;
    private PasswordEditText petWifiPassword;
    private AppCompatTextView tvPlayVideo;

    private WifiHotManager mWifiHotManager;

    /**
     * The last validated or picked Wi-Fi name and password; choosing a network in the picker sets
     * the name and clears the password.
     */
    private String sWifiSsid;
    private String sWifiPassword;

    /**
     * 0 until the receiver sees a connection, then 1 for connected and 2 for connecting;
     * wifiListSet labels the matched entry "已连接" only for 1 and "正在连接" otherwise, and
     * wifiListChange reuses the last value after each rescan.
     */
    private int iConnectType = 0;

    /**
     * 启动当前Activity
     */
    @Permissions({Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION})
    public static void start(BaseActivity activity, Bundle bundle) {
        // The @Permissions annotation lists the two location permissions that this screen checks
        // again before scanning and sending.
        activity.startActivity(ConfigBluetoothActivity.class, bundle);
    }

    /**
     * Rebuilt by scanWifiResult, reordered by wifiListSet and handed to the picker dialog; while
     * it is empty, selectNetwork shows a toast instead of the picker.
     */
    private final List<WifiModel> mWifiModels = new ArrayList<>();

    @Override
    protected void initView() {
        tvBluetoothDevice = findViewById(R.id.tv_bluetooth_device);
        etWifiSsid = findViewById(R.id.et_wifi_ssid);
        petWifiPassword = findViewById(R.id.pet_wifi_password);
        tvPlayVideo = findViewById(R.id.tv_play_video);
        // Underlines the video link text.
        tvPlayVideo.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mWifiHotManager = WifiHotManager.getInstance(getContext());
        // All four ids route to onClick, which dispatches on the view id.
        setOnClickListener(R.id.tv_bluetooth_conn_wifi, R.id.tv_select_network, R.id.tv_config_wifi,
                R.id.ll_play_video);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The empty default leaves the device label blank when the extra is missing.
            String bluetoothName = bundle.getString("bluetoothName", "");
            tvBluetoothDevice.setText(bluetoothName);
        }
        // The same Runnable instance is posted here and in the callback, so a single
        // removeCallbacks(mRunnable) cancels any pending poll.
        postDelayed(mRunnable, 10000L);
    }


    // 10秒后，检查设备是否已连接到网络
    final Runnable mRunnable = this::isNetSuccess;

    /**
     * 十秒后轮询后台看设备是否连接成功
     */
    @CheckNet
    private void isNetSuccess() {
        NetSuccessApi netSuccessApi = new NetSuccessApi();
        EasyHttp.get(this).api(netSuccessApi)
                .request(new HttpCallback<HttpData<NetSuccessApi.NetSuccessModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<NetSuccessApi.NetSuccessModel> result, boolean cache) {
                        try {
                            // Only a 200 reply with non-null data can continue polling; every
                            // other path below posts nothing, so polling stops there.
                            if (result.getCode() == 200) {
                                NetSuccessApi.NetSuccessModel data = result.getData();
                                if (data != null) {
                                    // 设备是否已绑定成功
                                    if (data.isHasBind()) {
                                        hideDialog();
                                        getHandler().removeCallbacks(mRunnable);
                                        toast("设备已绑定成功");
                                        PlaceNurseDeviceActivity.start(ConfigBluetoothActivity.this);
                                    } else {
                                        String mobile = data.getMobile();
                                        if (!TextUtils.isEmpty(mobile)) {
                                            getHandler().removeCallbacks(mRunnable);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("MobilePhone", mobile);
                                            startActivity(AlreadyBindDeviceActivity.class, bundle);
                                        } else {
                                            postDelayed(mRunnable, 3000L);
                                        }
                                    }
                                }
                            } else {
                                // A code that CommonUtils.haveLogin accepts sends the user back to
                                // login; any other code only shows the server message.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // An exception while handling the reply is only logged, and no further
                            // poll is posted.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }


    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_bluetooth_conn_wifi) {
            bluetoothConnWifi();
        } else if (viewId == R.id.tv_select_network) {
            selectNetwork();
        } else if (viewId == R.id.tv_config_wifi) {
            // tv_config_wifi only closes this screen.
            finish();
        } else if (viewId == R.id.ll_play_video) {
            new PublicPlayVideoActivity.Builder()
                    .setVideoTitle("速度与激情特别行动")
                    .setVideoSource("http://vfx.mtime.cn/Video/2019/06/29/mp4/190629004821240734.mp4")
                    // 设置播放器横竖屏：ActivityInfo.SCREEN_ORIENTATION_PORTRAIT => 竖屏  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE => 横屏
                    .setActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .start(getContext());
        }
    }




    /**
     * 开始配网
     */
    private void bluetoothConnWifi() {
        // The checks run in order: location service, then location permission together with the
        // Wi-Fi switch, then the two fields; the first one that fails shows a toast and stops.
        boolean isLocationEnabled = SystemUtils.isLocationEnabled(getContext());
        if (!isLocationEnabled) {
            toast("请将定位开启");
            LogUtils.info("请将定位开启");
            return;
        }
        boolean isLocationPermissions = XXPermissions.isGranted(getContext(), Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION);
        // With the permission missing and Wi-Fi on, this toast appears; with the permission
        // missing and Wi-Fi off, control reaches the else branch below, which asks for Wi-Fi
        // instead.
        if (!isLocationPermissions && mWifiHotManager.isWifiEnable()) {
            toast("请将定位权限打开");
            LogUtils.info("请将定位权限打开");
            return;
        }
        // 已经打开 WiFi 权限
        boolean wifiEnable = mWifiHotManager.isWifiEnable();
        if (wifiEnable && isLocationPermissions) {
            sWifiSsid = Objects.requireNonNull(etWifiSsid.getText()).toString().trim();
            if (TextUtils.isEmpty(sWifiSsid)) {
                toast(R.string.wifi_ssid_hint);
                return;
            }
            // A semicolon is refused because both the saved pair and the device command use ';' as
            // the field separator.
            if (sWifiSsid.contains(";")) {
                toast("Wifi名称不能含有逗号字符");
                return;
            }
            sWifiPassword = Objects.requireNonNull(petWifiPassword.getText()).toString().trim();
            if (TextUtils.isEmpty(sWifiPassword)) {
                toast(R.string.wifi_password_hint);
                return;
            }
            // Passwords shorter than 8 characters are refused, so "1234567" fails and "12345678"
            // passes.
            if (sWifiPassword.length() < 8) {
                toast(R.string.wifi_password_length_hint);
                return;
            }
            if (sWifiPassword.contains(";")) {
                toast("密码不能含有逗号字符");
                return;
            }
            // Stored as "name;password" so the receiver can refill the password when the phone
            // later joins a network of the same name.
            String saveWifiPassword = sWifiSsid + ";" + sWifiPassword;
            MMKVUtils.get().setString("SaveWifiPasswd", saveWifiPassword);

            showDialog2(1);
            String loginMobile = MMKVUtils.get().getString("LoginMobile", "");
            // With name "Home", password "12345678" and an empty saved mobile, this builds
            // "WIFI:T:WPA;P:12345678***Ysl***;S:Home;M:;H:false;".
            String dataCommand =
                    "WIFI:T:WPA;P:" + sWifiPassword + "***Ysl***;S:" + sWifiSsid + ";M:" + loginMobile + ";H:false;";
            // The 1024-byte array is replaced by the UTF-8 encoding and remains only if getBytes
            // throws.
            byte[] commandBytes = new byte[1024];
            try {
                commandBytes = dataCommand.getBytes("UTF-8");
            } catch (Exception e) {
                LogUtils.err(e.toString());
            }
            LogUtils.info("dataCommand: " + commandBytes.toString());

            // 发送命令
            HBluetooth.getInstance().sender().send(commandBytes, new SendCallBack() {
                @Override
                public void onSending(byte[] dst) {
                    // 命令发送中
                    LogUtils.info("onSending: 命令发送中..." + dst.toString());
                }

                @Override
                public void onSendFailure(BluetoothException exception) {
                    // 发送失败
                    LogUtils.info("onSendFailure: 发送命令失败..." + exception.getMessage());
                    hideDialog();
                }
            });
        } else {
            toast("请开启WiFi");
            LogUtils.info("请开启WiFi");
        }
    }


    /**
     * 选择配网
     */
    private void selectNetwork() {
        // The list is filled only by scans, which run after onResume passes its location and Wi-Fi
        // checks.
        if (mWifiModels.size() > 0) {
            new BottomVerticalMenuDialog.Builder(getContext())
                    // 显示类型
                    .setShowType(1)
                    // 设置标题
                    .setTitle("请选择Wi-Fi网络")
                    // 设置数据
                    .setList(mWifiModels)
                    .setCancelable(true)
                    // 设置点击按钮后不关闭对话框
                    .setAutoDismiss(false)
                    .setCanceledOnTouchOutside(true)
                    .setListener(new BottomVerticalMenuDialog.OnListener<WifiModel>() {

                        @Override
                        public void onSelected(BaseDialog dialog, int position, WifiModel data) {
                            sWifiSsid = data.getWifiName();
                            etWifiSsid.setText(sWifiSsid);
                            sWifiPassword = "";
                            petWifiPassword.setText(sWifiPassword);
                            // The dialog is built with setAutoDismiss(false), so both listener
                            // methods dismiss it themselves.
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            dialog.dismiss();
                        }

                    })
                    .show();
        } else {
            toast("暂无搜索到附近Wifi, 请先将定位/WiFi打开");
        }
    }


    // 监听 Wifi 热点变化
    private final class WifiBroadcastReceiver extends BroadcastReceiver {
        /**
         * Runs only while registered between onResume and onPause, and updates mWifiModels, the
         * SSID field and iConnectType on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 这个监听wifi的打开与关闭，与wifi的连接断开与关闭
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                //wifi的打开与关闭，与wifi的连接无关
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                // Only WIFI_STATE_ENABLED is handled; turning Wi-Fi on rescans, and every other
                // state is ignored.
                switch (wifiState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        //Wifi开关已经打开
                        LogUtils.info("Wifi已经打开...");
                        scanWifiResult();
                        break;
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // 网络状态发生改变...
                LogUtils.info("网络状态发生改变...");
                //这个监听wifi的连接状态即是否连上了一个有效无线路由
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                LogUtils.info("NetworkInfo: " + networkInfo);
                //Wifi的连接状态
                if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    LogUtils.info("热点Wifi连接已断开...");
                    for (WifiModel wifiModel : mWifiModels) {
                        wifiModel.setState("未连接");
                    }
                } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {//wifi连接上了
                    WifiInfo wifiInfo = mWifiHotManager.getConnectedWifiInfo();
                    // The connected-network info may be null, as in wifiListChange.
                    if (wifiInfo == null) {
                        return;
                    }
                    String connectWifiName = wifiInfo.getSSID();
                    LogUtils.info("已连接到网络: " + connectWifiName);
                    // WifiInfo returns quoted names, so "\"Home\"" becomes Home before it is
                    // compared and shown.
                    connectWifiName = connectWifiName.replace("\"", "").replace("\"", "");//不知道为什么wifi获取到的名字有引号，索性替换掉，可能对有些名字会造成问题
                    // "<unknown ssid>" is the platform's placeholder when the name cannot be read;
                    // the form is then left alone.
                    if (!TextUtils.equals("<unknown ssid>", connectWifiName)) {
                        LogUtils.info("Wifi连接上了..." + connectWifiName);
                        // Networks whose raw name contains "YESEN_" never overwrite the form
                        // fields.
                        if (!wifiInfo.getSSID().contains("YESEN_")) {
                            etWifiSsid.setText(connectWifiName);
                            String saveWifiPasswd = MMKVUtils.get().getString("SaveWifiPasswd", "");
                            if (saveWifiPasswd.contains(";")) {
                                // "Home;12345678" splits into ["Home","12345678"], and the
                                // password is refilled only when the first part equals the
                                // connected name.
                                String[] wifiArray = saveWifiPasswd.split(";");
                                if (TextUtils.equals(connectWifiName, wifiArray[0])) {
                                    String wifiPasswd = wifiArray[1];
                                    petWifiPassword.setText(TextUtils.isEmpty(wifiPasswd) ? "" : wifiPasswd);
                                }
                            }
                        }
                    }
                    // The raw quoted SSID is passed because wifiListSet wraps scanned names in
                    // quotes before comparing.
                    iConnectType = 1;
                    wifiListSet(wifiInfo.getSSID(), iConnectType);
                } else if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {//wifi正在连接
                    LogUtils.info("Wifi正在连接...");
                    WifiInfo wifiInfo = mWifiHotManager.getConnectedWifiInfo();
                    // iConnectType becomes 2 even when no WifiInfo is available, and later rescans
                    // reuse that value.
                    iConnectType = 2;
                    if (wifiInfo != null) {
                        wifiListSet(wifiInfo.getSSID(), iConnectType);
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                //扫描结果可用，刷新附近的wifi列表
                LogUtils.info("正在扫描附近可用的Wifi...");
                wifiListChange();
            }
        }
    }

    /**
     * 扫描周围可用的wifi
     */
    public void scanWifiResult() {
        // Duplicate names are removed by the manager first, the old list is cleared, and each
        // entry starts as "未连接" with its level converted by the manager.
        List<ScanResult> wifiScanResult = mWifiHotManager.getWifiScanResult();
        wifiScanResult = mWifiHotManager.noSameWifiName(wifiScanResult);
        mWifiModels.clear();
        if (!CommonUtils.isNullOrEmpty(wifiScanResult)) {
            for (int i = 0, len = wifiScanResult.size(); i < len; i++) {
                WifiModel wifiModel = new WifiModel();
                wifiModel.setWifiName(wifiScanResult.get(i).SSID);
                wifiModel.setState("未连接");
                wifiModel.setCapabilities(wifiScanResult.get(i).capabilities);
                wifiModel.setLevel(mWifiHotManager.getLevel(wifiScanResult.get(i).level) + "");
                mWifiModels.add(wifiModel);
                // Sorting uses WifiModel's own ordering; the list ends in that order once the loop
                // finishes.
                Collections.sort(mWifiModels);
            }
        }
    }

    /**
     * Non-null only after onResume passed every check and before the next onPause.
     */
    private WifiBroadcastReceiver mWifiBroadcastReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Any failed check returns before the scan and registration, so no receiver exists and
        // onPause skips unregistering.
        boolean isLocationEnabled = SystemUtils.isLocationEnabled(getContext());
        if (!isLocationEnabled) {
            toast("请将定位开启");
            LogUtils.info("请将定位开启");
            return;
        }
        boolean hasLocationPermission = XXPermissions.isGranted(getContext(), Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION);
        if (!hasLocationPermission) {
            toast("请将定位权限打开");
            LogUtils.info("请将定位权限打开");
            return;
        }
        boolean wifiEnable = mWifiHotManager.isWifiEnable();
        if (!wifiEnable) {
            toast("配网需开WiFi");
            LogUtils.info("配网需开WiFi");
            return;
        }
        scanWifiResult();
        // A new receiver is created on each successful resume and dropped again in onPause.
        mWifiBroadcastReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(mWifiBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWifiBroadcastReceiver != null) {
            unregisterReceiver(mWifiBroadcastReceiver);
            mWifiBroadcastReceiver = null;
        }
    }

    /**
     * Rescans and then re-marks the connected network with the last known iConnectType, so a
     * rescan doesn't lose the connected entry at the front.
     */
    public void wifiListChange() {
        scanWifiResult();
        WifiInfo wifiInfo = mWifiHotManager.getConnectedWifiInfo();
        if (wifiInfo != null) {
            wifiListSet(wifiInfo.getSSID(), iConnectType);
        }
    }

    /**
     * connectWifiName must be the quoted SSID; e.g. list [A,B,C], "\"B\"" and type 1 gives [B
     * "已连接", A, C]. The moved entry is a fresh copy of name, level and capabilities with the new
     * state.
     */
    public void wifiListSet(String connectWifiName, int type) {
        if (CommonUtils.isNullOrEmpty(mWifiModels)) {
            return;
        }
        for (WifiModel wifiModel : mWifiModels) {
            wifiModel.setState("未连接");
        }
        Collections.sort(mWifiModels);
        WifiModel connectModel = new WifiModel();
        // Only the first entry whose name matches is used; connectIndex stays -1 when no scanned
        // network matches, and the list then keeps its sorted order with every entry unconnected.
        int connectIndex = -1;
        for (int i = 0, length = mWifiModels.size(); i < length; i++) {
            WifiModel wifiModel = mWifiModels.get(i);
            String otherWifiName = "\"" + wifiModel.getWifiName() + "\"";
            if (connectIndex == -1) {
                if (otherWifiName.equals(connectWifiName)) {
                    connectModel.setLevel(wifiModel.getLevel());
                    connectModel.setWifiName(wifiModel.getWifiName());
                    connectModel.setCapabilities(wifiModel.getCapabilities());
                    String connectState = "正在连接";
                    if (type == 1) {
                        connectState = "已连接";
                    }
                    connectModel.setState(connectState);
                    connectIndex = i;
                }
            }
        }
        if (connectIndex != -1) {
            mWifiModels.remove(connectIndex);
            mWifiModels.add(0, connectModel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending poll so it cannot run after the screen is gone.
        getHandler().removeCallbacks(mRunnable);
    }

    @Override
    public void finish() {
        // Every close of this screen, including the tv_config_wifi button, uses the fade pair.
        super.finish();
        // 前滑淡入动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_bluetooth;
    }
}
