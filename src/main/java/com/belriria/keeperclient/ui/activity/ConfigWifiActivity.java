/*
 * Lets the user start networking a device, either by opening the Wi-Fi configuration screen or by
 * showing a QR code built from the stored login mobile. It also holds a device-binding flow.
 * ApWifiBroadcastReceiver watches connection changes and Wi-Fi scan results for a device hotspot
 * and counts the matching scans in iSearchCount. It shows progress dialogs and calls bindDevice,
 * which posts the cached AP id to the server. iSearchCount doubles as a marker: once it is 200,
 * counting stops and doBindDevice binds straight away, while iBindDeviceType picks which screen
 * follows a successful bind.
 */
package com.belriria.keeperclient.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.BindDeviceApi;
import com.belriria.keeperclient.http.api.DetectiveBindWifiModel;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.WifiHotManager;
import com.belriria.keeperclient.ui.dialog.DetectiveWifiConnDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.utils.SystemUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public final class ConfigWifiActivity extends AppActivity {


    /**
     * Progress dialog shown once a device hotspot appears in a scan; bindDevice dismisses it when
     * any response arrives.
     */
    DetectiveWifiConnDialog.Builder mDetectiveWifiBuilder;
    /**
     * Dialog for the case where no device hotspot is connected; detectedWifiDialog dismisses it
     * first so the two dialogs do not stack.
     */
    private DetectiveWifiConnDialog.Builder mUnDetectiveWifiBuilder;

    private WifiManager mWifiManager;
    private WifiHotManager mWifiHotManager;
    private ApWifiBroadcastReceiver mApWifiBroadcastReceiver;
    /**
     * Number of scan broadcasts that listed a device hotspot. The value 200 is a marker set after
     * a bind attempt or when an AP id is already cached, and it stops further counting.
     */
    int iSearchCount = 0;
    /**
     * At 0 the receiver neither shows dialogs nor binds; 1 and 2 choose the screen opened after a
     * successful bind.
     */
    int iBindDeviceType = 0;

    public static void start(BaseActivity context) {
        context.startActivity(ConfigWifiActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_config_wifi;
    }

    @Override
    protected void initView() {
        // The hotspot helper comes from this activity, while WifiManager is taken from the
        // application context.
        mWifiHotManager = WifiHotManager.getInstance(this);
        mWifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void initData() {
        // Both buttons are routed to onClick below.
        setOnClickListener(R.id.tv_ready_config_wifi, R.id.tv_use_gprs);
    }


    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ready_config_wifi: {
                ConfigWifiNetActivity.start(this);
                break;
            }
            case R.id.tv_use_gprs: {
                Bundle bundle = new Bundle();
                // The QR payload wraps the cached mobile as "M:<mobile>;", so a stored "12345"
                // gives "M:12345;", and a missing value gives "M:;".
                bundle.putString("QrCodeUrl", "M:" + MMKVUtils.get().getString("LoginMobile", "") + ";");
                ShowConfigQrCodeActivity.start(this, bundle);
                break;
            }
        }
    }


    /**
     * Checks run in order: location services, then location permission together with the Wi-Fi
     * state. With Wi-Fi off, the "needs WiFi" toast is shown whatever the permission state.
     */
    private void doBindDevice() {
        if (!SystemUtils.isLocationEnabled(getContext())) {
            toast("请将定位开启");
        } else {
            boolean hasLocationPermission = XXPermissions.isGranted(getContext(), Permission.ACCESS_FINE_LOCATION,
                    Permission.ACCESS_COARSE_LOCATION);
            if (!hasLocationPermission && mWifiHotManager.isWifiEnable()) {
                toast("请将定位权限打开");
            } else if (hasLocationPermission && mWifiHotManager.isWifiEnable()) {
                //判断本地是否缓存设备AP
                String sDeviceAp = MMKVUtils.get().getString("DeviceAP", "");
                LogUtils.info("是否本地存有=>DeviceAp: " + sDeviceAp);
                // A cached AP id is bound at once with no delay.
                if (!TextUtils.isEmpty(sDeviceAp)) {
                    bindDevice(sDeviceAp, 0);
                } else {
                    // When the 200 marker is set but no AP id is cached, the bind is sent with the
                    // empty id.
                    if (iSearchCount == 200) {
                        LogUtils.info("设备已绑定1-" + iSearchCount);
                        bindDevice(sDeviceAp, 0);
                    } else {
                        onResume();
                    }
                }
            } else {
                toast("配网需开WiFi");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reacts to two actions: connectivity changes, to detect that no device AP is connected, and
     * scan results, to find a device hotspot nearby.
     */
    private final class ApWifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                //网络状态变化是返回的广播
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                if (isConnected) {
                    // WifiInfo SSIDs usually come wrapped in quotes, and the contains check
                    // matches the prefix either way.
                    boolean bDeviceApExist = mWifiHotManager.getConnectedWifiInfo().getSSID().contains("YESEN_");//判断是否是设备AP
                    LogUtils.info("DeviceApExist: " + bDeviceApExist);
                    // Runs only while a bind type is set and the current network is not a device
                    // AP.
                    if (!bDeviceApExist && iBindDeviceType != 0) {//未发现设备AP
                        LogUtils.info("未发现设备AP");
                        String sDeviceAp = MMKVUtils.get().getString("DeviceAP", "");
                        LogUtils.info("sDeviceAp: " + sDeviceAp);
                        // With no cached AP id the user is shown the not-detected dialog; with
                        // one, the marker is set so later scans stop counting.
                        if (TextUtils.isEmpty(sDeviceAp)) {
                            undetectedWifiDialog();
                        } else {
                            iSearchCount = 200;
                            LogUtils.info("设备已绑定2-" + iSearchCount);
                        }
                    }
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                List<ScanResult> scanResults = mWifiManager.getScanResults();
                // Looks through the latest scan for any network carrying the device-AP prefix.
                boolean bExist = mWifiHotManager.checkConnectHotInList("YESEN_", scanResults);
                if (bExist) {
                    //搜索到附近可用的设备热点
                    String sAp = MMKVUtils.get().getString("DeviceAP", "");
                    LogUtils.info("搜索附近可用的设备热点, 连接到设备热点: " + sAp);
                    LogUtils.info("SearchCount: " + iSearchCount);
                    if (iBindDeviceType != 0) {
                        // The count is checked before it is incremented. The first matching scan
                        // sees 0 and raises it to 1, so the dialog and the delayed bind fire on
                        // the second matching scan, after which the count moves to 2 and they do
                        // not repeat.
                        if (iSearchCount == 1) {
                            detectedWifiDialog();
                            // 连接到热点，绑定
                            bindDevice(sAp, 1200);
                        }
                    }
                    // At 200 the count is frozen, so the check above cannot fire again.
                    if (iSearchCount == 200) {
                        LogUtils.info("设备已绑定3-" + iSearchCount);
                    } else {
                        iSearchCount++;
                    }
                }
            }


        }
    }

    /**
     * Posts a BindDeviceApi request for the given uuid after delayMillis. The scan path uses a
     * 1200 ms delay so the detected dialog shows before the response is handled.
     */
    @CheckNet
    @Deprecated
    private void bindDevice(String uuid, long delayMillis) {
        BindDeviceApi bindDeviceApi = new BindDeviceApi();
        bindDeviceApi.setUuid(uuid);
        EasyHttp.post(this).api(bindDeviceApi).delay(delayMillis).request(new HttpCallback<HttpData<BindDeviceApi.BindDeviceModel>>(this) {
            @Override
            public void onSucceed(HttpData<BindDeviceApi.BindDeviceModel> data, boolean isCache) {
                try {
                    // The detected dialog may be absent (direct binds from doBindDevice) or
                    // already closed, hence both checks.
                    if (mDetectiveWifiBuilder != null && mDetectiveWifiBuilder.isShowing()) {
                        mDetectiveWifiBuilder.dismiss();
                    }
                    // Set for every response, success or failure, so the scan receiver stops
                    // counting and doBindDevice later binds directly.
                    iSearchCount = 200;
                    if (data.getCode() == 200) {
                        toast("设备已绑定成功");
                        if (iBindDeviceType == 1) {
                            ConfigWifiNetActivity.start(ConfigWifiActivity.this);
                        } else if (iBindDeviceType == 2) {
                            PlaceNurseDeviceActivity.start(ConfigWifiActivity.this);
                        }
                    } else if (CommonUtils.haveLogin(data.getCode())) {
                        CommonUtils.backLogin(getContext());
                        toast("登录已过期");
                    } else if (data.getCode() == 500002) {
                        BindDeviceApi.BindDeviceModel model = data.getData();
                        if (model != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("MobilePhone", model.getMobile());
                            startActivity(AlreadyBindDeviceActivity.class, bundle);
                        } else {
                            toast("设备已绑定成功");
                            if (iBindDeviceType == 1) {
                                ConfigWifiNetActivity.start(ConfigWifiActivity.this);
                            } else if (iBindDeviceType == 2) {
                                PlaceNurseDeviceActivity.start(ConfigWifiActivity.this);
                            }
                        }
                    } else {
                        toast("绑定失败");
                    }
                } catch (Exception e) {
                    LogUtils.err(e.toString());
                }
            }

        });
    }




    /**
     * Builds the not-detected progress list: the first row gets state 1 and the other three get 0.
     * Cancelling only dismisses the dialog, and back presses and outside touches are disabled.
     */
    private void undetectedWifiDialog() {
        List<DetectiveBindWifiModel> list = new ArrayList<>();
        list.add(new DetectiveBindWifiModel(1, "未检测到设备"));
        list.add(new DetectiveBindWifiModel(0, "检测到设备信息"));
        list.add(new DetectiveBindWifiModel(0, "获取到绑定信息"));
        list.add(new DetectiveBindWifiModel(0, "获取配网信息中"));
        mUnDetectiveWifiBuilder = new DetectiveWifiConnDialog.Builder(getContext());
        mUnDetectiveWifiBuilder
                .setTitle(R.string.auto_detection_progress)
                .setShowType(0)
                .setList(list)
                .setCancel(getString(R.string.near_device_hint))
                .setConfirm(null)
                .setCancelable(false)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(false)
                .setListener(new DetectiveWifiConnDialog.OnListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Replaces the not-detected dialog with the detected one, whose rows get states 2, 1, 0, 0 and
     * show type 1; cancel again just dismisses it.
     */
    private void detectedWifiDialog() {
        if (mUnDetectiveWifiBuilder != null && mUnDetectiveWifiBuilder.isShowing()) {
            mUnDetectiveWifiBuilder.dismiss();
        }

        List<DetectiveBindWifiModel> list = new ArrayList<>();
        list.add(new DetectiveBindWifiModel(2, "检测到设备"));
        list.add(new DetectiveBindWifiModel(1, "检测到设备信息"));
        list.add(new DetectiveBindWifiModel(0, "获取到绑定信息"));
        list.add(new DetectiveBindWifiModel(0, "获取配网信息中"));
        mDetectiveWifiBuilder = new DetectiveWifiConnDialog.Builder(getContext());
        mDetectiveWifiBuilder
                .setTitle(R.string.auto_detection_progress)
                .setShowType(1)
                .setCancel(getString(R.string.cancel))
                .setConfirm(null)
                .setList(list)
                .setCancelable(false)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(false)
                .setListener(new DetectiveWifiConnDialog.OnListener() {
                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }

                }).show();
    }

}
