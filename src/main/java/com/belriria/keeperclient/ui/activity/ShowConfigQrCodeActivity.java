/*
 * Shows a QR code built from the "QrCodeUrl" extra at raised screen brightness, then waits for the
 * device to report that it has been bound. Two paths can end the wait. One is a message-bus event
 * with key 200, which either closes the network-setup screens or calls bindDevice. The other is a
 * status poll that isNetSuccess runs through mRunnable, first 10 seconds after initData and then
 * every 3 seconds while the server reports the device neither bound nor tied to a mobile number.
 * Each success or mobile-number outcome removes the pending poll before opening the next screen,
 * and onDestroy removes it too.
 */
package com.belriria.keeperclient.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.http.api.BindDeviceApi;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.api.NetSuccessApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.QrCodeUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

/**
 * 显示配网二维码页
 *
 */
public final class ShowConfigQrCodeActivity extends AppActivity {

    /**
     * Chooses what a key-200 event does: 1 closes the Wi-Fi and Bluetooth setup screens together
     * with this one, and any other value binds the device.
     */
    private int iJumpTypeTaDevice;

    /**
     * Kept in a field so every postDelayed and removeCallbacks call uses the same Runnable
     * instance; removal matches by identity, so a new lambda would leave the scheduled poll in
     * place.
     */
    final Runnable mRunnable = this::isNetSuccess;

    /**
     * The bundle is optional; when it is null the screen starts with no extras and no QR code is
     * drawn.
     */
    public static void start(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ShowConfigQrCodeActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_config_qr_code;
    }

    @Override
    protected void initView() {
        AppCompatImageView ivShowQrCode = findViewById(R.id.iv_show_qr_code);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A missing key gives an empty string, which is still passed to the encoder.
            String contents = bundle.getString("QrCodeUrl", "");
            LogUtils.info("contents: " + contents);
            // Encodes at 300 by 300 pixels; a null result leaves the image view empty instead of
            // failing.
            Bitmap bitmap = QrCodeUtils.createQrCode(contents, 300, 300);
            if (bitmap != null) {
                ivShowQrCode.setImageBitmap(bitmap);
            }
        }
        // screenBrightness is a fraction of full brightness for this window only, so 0.7 brightens
        // the code without changing the system setting; any failure is logged and the screen keeps
        // working.
        try {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.screenBrightness = 0.7f;
            getWindow().setAttributes(params);
        } catch (Exception e) {
            LogUtils.err(e.toString());
        }
    }

    @Override
    protected void initData() {
        // The first status check waits 10 seconds; later checks are rescheduled from inside
        // isNetSuccess.
        postDelayed(mRunnable, 10000);
    }

    @Override
    public void onReceiveMessageEvent(MessageBusModel message) {
        super.onReceiveMessageEvent(message);
        LogUtils.info("onReceiveMessageEvent: " + message.getKey0() + "-" + message.getValue0());
        // Only key 200 is handled; its value is the device identifier that bindDevice sends as the
        // UUID.
        if (message.getKey0() == 200) {
            if (iJumpTypeTaDevice == 1) {
                ActivityManager.getInstance().finishActivity(ConfigWifiNetActivity.class);
                ActivityManager.getInstance().finishActivity(ConfigBluetoothActivity.class);
                finish();
            } else {
                bindDevice(message.getValue0());
            }
        }
    }

    /**
     * 绑定设备UUID-deviceAp
     */
    @CheckNet
    @Deprecated
    private void bindDevice(String deviceAp) {
        BindDeviceApi api = new BindDeviceApi();
        api.setUuid(deviceAp);
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<HttpData<BindDeviceApi.BindDeviceModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<BindDeviceApi.BindDeviceModel> result, boolean cache) {
                        try {
                            // Codes 200 and 500002 both cancel the pending poll first so it cannot
                            // open a second screen; 500002 opens AlreadyBindDeviceActivity only
                            // when the response carries a mobile number, and is otherwise treated
                            // like a successful bind.
                            if (result.getCode() == 200) {
                                getHandler().removeCallbacks(mRunnable);
                                toast("设备已绑定成功");
                                PlaceNurseDeviceActivity.start(ShowConfigQrCodeActivity.this);
                            } else if (result.getCode() == 500002) {
                                getHandler().removeCallbacks(mRunnable);
                                BindDeviceApi.BindDeviceModel data = result.getData();
                                if (data != null && !TextUtils.isEmpty(data.getMobile())) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("MobilePhone", data.getMobile());
                                    startActivity(AlreadyBindDeviceActivity.class, bundle);
                                } else {
                                    toast("设备已绑定成功");
                                    PlaceNurseDeviceActivity.start(ShowConfigQrCodeActivity.this);
                                }
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                // A code that CommonUtils.haveLogin recognises sends the user back
                                // to the login screen.
                                CommonUtils.backLogin(getContext());
                                toast("登录已过期");
                            } else {
                                toast("绑定失败");
                            }
                        } catch (Exception e) {
                            // Exceptions thrown while handling the response are only logged, so
                            // the screen stays as it is.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    /**
     * 检查设备是否已绑定成功
     */
    @CheckNet
    private void isNetSuccess() {
        NetSuccessApi api = new NetSuccessApi();
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<HttpData<NetSuccessApi.NetSuccessModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<NetSuccessApi.NetSuccessModel> result, boolean cache) {
                        try {
                            // Polling goes on only from the branch that finds the device unbound
                            // with no mobile number; a non-200 code or null data ends it, because
                            // nothing posts mRunnable again.
                            if (result.getCode() == 200) {
                                NetSuccessApi.NetSuccessModel data = result.getData();
                                if (data != null) {
                                    if (data.isHasBind()) {
                                        getHandler().removeCallbacks(mRunnable);
                                        toast("设备已绑定成功");
                                        PlaceNurseDeviceActivity.start(ShowConfigQrCodeActivity.this);
                                    } else {
                                        // A non-empty mobile stops polling and is passed as
                                        // "MobilePhone" to AlreadyBindDeviceActivity; an empty one
                                        // schedules the next check in 3 seconds.
                                        String mobile = data.getMobile();
                                        if (!TextUtils.isEmpty(mobile)) {
                                            getHandler().removeCallbacks(mRunnable);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("MobilePhone", mobile);
                                            startActivity(AlreadyBindDeviceActivity.class, bundle);
                                        } else {
                                            postDelayed(mRunnable, 3000);
                                        }
                                    }
                                }
                            } else if (CommonUtils.haveLogin(result.getCode())) {
                                CommonUtils.backLogin(getContext());
                                toast("登录已过期");
                            } else {
                                // Any other code shows the server's own message.
                                toast(result.getMessage());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending poll here stops a late check from starting screens after this
        // activity is gone.
        getHandler().removeCallbacks(mRunnable);
    }
}
