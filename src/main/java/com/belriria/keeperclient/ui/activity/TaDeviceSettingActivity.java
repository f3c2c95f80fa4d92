/*
 * Loads and edits a bound device's settings through HTTP requests whose callbacks write their
 * results into the package-visible fields and views. initData starts two requests. The family
 * query fills the bound-person rows and isFirstBindPerson and then starts the device state query;
 * the device query fills SN, version and OTA status. Timer and apnea switch edits all go through
 * setSosUpdateDeviceMobile with type code 1, 2 or 3. The firmware row compares lastVersion with
 * deviceVersion before offering otaDownload, and a family-change message runs the family query
 * again.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.AppLoginStatusApi;
import com.belriria.keeperclient.http.api.CancelBindDeviceApi;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.api.OperatorApi;
import com.belriria.keeperclient.http.api.OtaDownloadApi;
import com.belriria.keeperclient.http.api.OtaUpgradeApi;
import com.belriria.keeperclient.http.api.QueryMyFamilyApi;
import com.belriria.keeperclient.http.api.SingleSimInfoApi;
import com.belriria.keeperclient.http.api.SosPeopleQueryApi;
import com.belriria.keeperclient.http.api.SosQueryDeviceMobileApi;
import com.belriria.keeperclient.http.api.SosUpdateDeviceMobileApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.dialog.SelectDialog;
import com.belriria.keeperclient.ui.dialog.WarnDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.SettingBar;
import com.belriria.keeperclient.widget.SwitchButton;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

import java.util.HashMap;

/**
 * TA 设备设置: device state, the family members on the device keys, care timers, SIM, firmware
 * and unbinding.
 * <p>
 * The request callbacks are the top-level TaDeviceSettingActivity...Callback classes of this
 * package; listeners are lambdas or named nested classes.
 */
public final class TaDeviceSettingActivity extends AppActivity {

    /** 翻身提醒可选的间隔（分钟） */
    private static final int[] ROLLOVER_MINUTES = {30, 60, 90, 120, 150, 180};
    /** 离床提醒可选的时长（分钟） */
    private static final int[] LEAVE_BED_MINUTES = {5, 10, 15, 20, 30, 60};

    /**
     * Set by the family query (TaDeviceSettingActivityQueryMyFamilyCallback): the first bound
     * person's mobile is the login mobile.
     */
    boolean isFirstBindPerson;

    /**
     * Rows for the family members on the device keys: the family query fills the phone numbers and
     * the device state query labels them.
     */
    AppCompatTextView tvFirstBindPersonKey;
    AppCompatTextView tvFirstBindPersonPhone;
    AppCompatTextView tvFirstBindPersonDescribe;
    AppCompatTextView tvSecondBindPersonKey;
    AppCompatTextView tvSecondBindPersonPhone;
    AppCompatTextView tvSecondBindPersonDescribe;
    AppCompatTextView tvThirdBindPersonKey;
    AppCompatTextView tvThirdBindPersonPhone;
    AppCompatTextView tvThirdBindPersonDescribe;

    /**
     * Header texts for the device's SN, online state and Wi-Fi, the data querySosPeople asks for.
     */
    AppCompatTextView tvDeviceSnNo;
    AppCompatTextView tvDeviceStatus;
    AppCompatTextView tvDeviceConnWifi;

    /**
     * The right-hand text of the rollover and leave rows holds the current value, which
     * showMinutesDialog reads back to preselect it.
     */
    SettingBar sbFirmwareUpdate;
    SettingBar sbRolloverRemind;
    SettingBar sbLeaveRemind;
    SettingBar sbStorageSpace;
    SwitchButton sbSasMonitorSwitch;

    /** Filled by the device query (TaDeviceSettingActivitySosPeopleQueryCallback). */
    String deviceVersion;
    /**
     * otaUpdateStatus "1" means an upgrade is running; OtaDownloadCallback sets it on success, and
     * checkFirmware then refuses to start another.
     */
    String otaUpdateStatus;
    String deviceSn;

    /** Filled by the firmware check (TaDeviceSettingActivityOtaUpgradeCallback). */
    String lastVersion;
    String introduce;
    String packageSize;

    /**
     * Filled by the device state query (TaDeviceSettingActivitySosQueryDeviceMobileCallback) or
     * the SIM card lookup (TaDeviceSettingActivitySingleSimInfoCallback).
     */
    String mDeviceSimPhone;
    /** Filled by the operator lookup (TaDeviceSettingActivityOperatorCallback). */
    String mOperator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ta_device_setting;
    }

    @Override
    protected void initView() {
        tvFirstBindPersonKey = findViewById(R.id.tv_first_bind_person_key);
        tvFirstBindPersonPhone = findViewById(R.id.tv_first_bind_person_phone);
        tvFirstBindPersonDescribe = findViewById(R.id.tv_first_bind_person_describe);
        tvSecondBindPersonKey = findViewById(R.id.tv_second_bind_person_key);
        tvSecondBindPersonPhone = findViewById(R.id.tv_second_bind_person_phone);
        tvSecondBindPersonDescribe = findViewById(R.id.tv_second_bind_person_describe);
        tvThirdBindPersonKey = findViewById(R.id.tv_third_bind_person_key);
        tvThirdBindPersonPhone = findViewById(R.id.tv_third_bind_person_phone);
        tvThirdBindPersonDescribe = findViewById(R.id.tv_third_bind_person_describe);

        tvDeviceSnNo = findViewById(R.id.tv_device_sn_no);
        tvDeviceStatus = findViewById(R.id.tv_device_status);
        tvDeviceConnWifi = findViewById(R.id.tv_device_conn_wifi);

        sbFirmwareUpdate = findViewById(R.id.sb_firmware_update);
        sbRolloverRemind = findViewById(R.id.sb_rollover_remind);
        sbLeaveRemind = findViewById(R.id.sb_leave_remind);
        sbStorageSpace = findViewById(R.id.sb_storage_space);
        sbSasMonitorSwitch = findViewById(R.id.sb_sas_monitor_switch);

        setOnClickListener(R.id.tv_switch_network, R.id.sb_device_shortcut, R.id.sb_rollover_remind,
                R.id.ll_sas_monitor, R.id.sb_sas_monitor_switch, R.id.sb_leave_remind, R.id.sb_device_sim,
                R.id.sb_firmware_update, R.id.tv_unbind_device);
        // Only the first bound person may switch it; the device state query enables it for them.
        sbSasMonitorSwitch.setEnabled(false);
        // Taps go to the row, also over a disabled switch, so others get told why nothing
        // changes. Clicks rather than a checked listener: the device state query sets the switch
        // from code, which must not send an update.
        sbSasMonitorSwitch.setClickable(false);
    }

    @Override
    protected void initData() {
        // The family rows must be filled before the device state query labels them, so the
        // family query goes first and starts that query itself
        // (TaDeviceSettingActivityQueryMyFamilyCallback).
        queryMyFamily();
        // Runs alongside the family query; neither request waits for the other.
        querySosPeople();
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tv_switch_network) {
            switchNetwork();
        } else if (viewId == R.id.sb_device_shortcut) {
            Bundle bundle = new Bundle();
            // The shortcut screen gets the SN in the deviceSn extra; it can be empty when neither
            // getDeviceSn source has one.
            bundle.putString("deviceSn", getDeviceSn());
            startActivity(SetDeviceShortcutActivity.class, bundle);
        } else if (viewId == R.id.sb_rollover_remind) {
            showMinutesDialog(1);
        } else if (viewId == R.id.ll_sas_monitor) {
            // The row performs the toggle that an enabled switch's own click would, so
            // onSasMonitorClick sees the new state on either path.
            if (sbSasMonitorSwitch.isEnabled()) {
                sbSasMonitorSwitch.toggle();
            }
            onSasMonitorClick();
        } else if (viewId == R.id.sb_sas_monitor_switch) {
            // performClick has already toggled an enabled switch.
            onSasMonitorClick();
        } else if (viewId == R.id.sb_leave_remind) {
            showMinutesDialog(3);
        } else if (viewId == R.id.sb_device_sim) {
            // With no SIM number from either the state query or the ICCID lookup, the charge
            // screen is not opened.
            if (TextUtils.isEmpty(mDeviceSimPhone)) {
                toast(R.string.ta_no_device_sim);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("deviceSimPhone", mDeviceSimPhone);
            bundle.putString("operator", mOperator);
            startActivity(DeviceTelephoneChargeActivity.class, bundle);
        } else if (viewId == R.id.sb_firmware_update) {
            checkFirmware();
        } else if (viewId == R.id.tv_unbind_device) {
            showUnbindDialog();
        }
    }

    /**
     * 家庭组有变化（一键呼叫设置页改了按键号码）时刷新绑定人和按键
     */
    @Override
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
        super.onReceiveMessageEvent(messageBusModel);
        // Any other key is handled only by the base class call above.
        if (messageBusModel != null && messageBusModel.getKey0() == 600000) {
            queryMyFamily();
        }
    }

    /**
     * The device's SN: from the device query, else the one saved when it was bound.
     */
    private String getDeviceSn() {
        // For example, before the device query answers, deviceSn is null and the SN saved under
        // "DeviceAP" is used; if that is missing too, the result is an empty string.
        if (!TextUtils.isEmpty(deviceSn)) {
            return deviceSn;
        }
        return MMKVUtils.get().getString("DeviceAP", "");
    }

    /**
     * 切换网络
     */
    private void switchNetwork() {
        String sn = getDeviceSn();
        if (TextUtils.isEmpty(sn)) {
            toast(R.string.ta_no_device_sn);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("JumpTypeTaDeviceSetting", 1);
        bundle.putString("DeviceAP", sn);
        ConfigWifiNetActivity.start(this, bundle);
    }

    /**
     * 呼吸暂停监测开关: the switch already shows the new state; the device is told.
     */
    private void onSasMonitorClick() {
        // Checked before the enabled state, so a person who is not the first bound one is always
        // told why nothing happens.
        if (!isFirstBindPerson) {
            toast(R.string.ta_not_first_bind_person);
            return;
        }
        // Disabled until the device state has been read.
        if (!sbSasMonitorSwitch.isEnabled()) {
            return;
        }
        // The checked state is sent as "true" or "false", which setSosUpdateDeviceMobile parses
        // back into a boolean.
        setSosUpdateDeviceMobile(2, String.valueOf(sbSasMonitorSwitch.isChecked()));
    }

    /**
     * 选择翻身提醒（type 1）或离床提醒（type 3）的分钟数
     */
    private void showMinutesDialog(final int type) {
        final int[] values = type == 1 ? ROLLOVER_MINUTES : LEAVE_BED_MINUTES;
        // The row's text is compared with each formatted item to find the current choice. For
        // example, if the rollover row shows the text formatted for 90, selected becomes 2.
        String current = String.valueOf(type == 1 ? sbRolloverRemind.getRightText() : sbLeaveRemind.getRightText());
        String[] items = new String[values.length];
        int selected = -1;
        for (int i = 0; i < values.length; i++) {
            items[i] = getString(R.string.ta_minutes, values[i]);
            if (items[i].contentEquals(current)) {
                selected = i;
            }
        }
        SelectDialog.Builder builder = new SelectDialog.Builder(this)
                .setTitle(type == 1 ? R.string.ta_select_rollover_title : R.string.ta_select_leave_title)
                .setList(items)
                .setSingleSelect()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        // If the row text matches no item, for example before the state query has filled it,
        // nothing is preselected.
        if (selected >= 0) {
            builder.setSelect(selected);
        }
        // The cast picks SelectDialog's OnListener type for the lambda. values is captured so that
        // the chosen index maps back to minutes.
        builder.setListener((SelectDialog.OnListener<String>) (dialog, data) -> onMinutesSelected(type, values, data))
                .show();
    }

    private void onMinutesSelected(int type, int[] values, HashMap<Integer, String> data) {
        // An empty pick shows the choose-one hint and sends nothing.
        if (data == null || data.isEmpty()) {
            toast(String.format(getString(R.string.select_min_hint), 1));
            return;
        }
        // The first key is taken as the chosen index. For example, index 0 of the leave list sends
        // "5".
        int position = data.keySet().iterator().next();
        setSosUpdateDeviceMobile(type, String.valueOf(values[position]));
    }

    /**
     * 解除绑定（确认后）
     */
    private void showUnbindDialog() {
        // Unbinding starts only from this dialog's confirm listener; cancelling or touching
        // outside does nothing.
        new WarnDialog.Builder(this)
                .setTitle(R.string.warm_prompt)
                .setMessage(R.string.ta_unbind_hint)
                .setConfirm(R.string.sure)
                .setCancel(R.string.cancel)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(dialog -> cancelBindDevice())
                .show();
    }

    /**
     * 固件升级
     */
    private void checkFirmware() {
        // Status "1", set after an upgrade has started, blocks a second start.
        if (TextUtils.equals(otaUpdateStatus, "1")) {
            toast(R.string.ta_firmware_updating);
            return;
        }
        // No SN, no known latest version, or a latest version equal to the installed one all count
        // as up to date; for example, a lastVersion equal to deviceVersion shows the
        // latest-version toast.
        if (TextUtils.isEmpty(deviceSn) || TextUtils.isEmpty(lastVersion)
                || TextUtils.equals(lastVersion, deviceVersion)) {
            toast(R.string.ta_firmware_latest);
            return;
        }
        // Missing release notes become empty text and a missing size becomes "-", so the message
        // format always gets three values.
        new WarnDialog.Builder(this)
                .setTitle(R.string.ta_firmware_new_title)
                .setMessage(getString(R.string.ta_firmware_new_message, lastVersion,
                        TextUtils.isEmpty(introduce) ? "" : introduce,
                        TextUtils.isEmpty(packageSize) ? "-" : packageSize))
                .setConfirm(R.string.ta_firmware_upgrade_now)
                .setCancel(R.string.cancel)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(dialog -> otaDownload())
                .show();
    }

    // ---- requests ----

    /**
     * 查询我的家庭信息（填绑定人手机号，再查设备状态）
     */
    @CheckNet
    final void queryMyFamily() {
        EasyHttp.get(this)
                .api(new QueryMyFamilyApi())
                .request(new TaDeviceSettingActivityQueryMyFamilyCallback(this, this));
    }

    /**
     * 查询设备版本、序列号、在线状态和WiFi
     */
    @CheckNet
    final void querySosPeople() {
        EasyHttp.get(this)
                .api(new SosPeopleQueryApi())
                .request(new TaDeviceSettingActivitySosPeopleQueryCallback(this, this));
    }

    /**
     * 查询设备状态（按键号码、SIM卡、提醒时间、开关）
     */
    @CheckNet
    final void setSosQueryDeviceMobile() {
        EasyHttp.get(this)
                .api(new SosQueryDeviceMobileApi())
                .request(new TaDeviceSettingActivitySosQueryDeviceMobileCallback(this, this));
    }

    /**
     * 由 ICCID 查询设备手机卡号
     */
    @CheckNet
    final void callPhone(String iccid) {
        SingleSimInfoApi singleSimInfoApi = new SingleSimInfoApi();
        // One transaction id is used both in the signature, computed over "iccid=" plus the ICCID,
        // and in the request itself.
        String transID = CommonUtils.getTransId();
        singleSimInfoApi.setAppKey("YOUR_SIM_APP_KEY");
        singleSimInfoApi.setSign(CommonUtils.simSign("iccid=" + iccid, transID));
        singleSimInfoApi.setTransID(transID);
        singleSimInfoApi.setIccid(iccid);
        EasyHttp.get(this)
                .api(singleSimInfoApi)
                .request(new TaDeviceSettingActivitySingleSimInfoCallback(this, null));
    }

    /**
     * 查询手机号码的运营商
     */
    @CheckNet
    final void getOperator(String phone) {
        OperatorApi operatorApi = new OperatorApi();
        operatorApi.setPhoneNumber(phone);
        EasyHttp.get(this)
                .api(operatorApi)
                .request(new TaDeviceSettingActivityOperatorCallback(this, null));
    }

    /**
     * 更新设备设置
     *
     * @param type  1 翻身提醒分钟数，2 呼吸暂停监测开关（"true"/"false"），3 离床提醒分钟数
     * @param param 新的值
     */
    @CheckNet
    final void setSosUpdateDeviceMobile(int type, String param) {
        SosUpdateDeviceMobileApi api = new SosUpdateDeviceMobileApi();
        // The SN comes from getDeviceSn. Only the timer that matches type is set, and type 2 sets
        // neither.
        api.setSn(getDeviceSn());
        if (type == 1) {
            api.setRollovertime(param);
        } else if (type == 3) {
            api.setFrombedtime(param);
        }
        // The switch value is always sent, so the timers send the one shown to keep it.
        api.setApneaswitch(type == 2 ? Boolean.parseBoolean(param) : sbSasMonitorSwitch.isChecked());
        EasyHttp.post(this)
                .api(api)
                .request(new TaDeviceSettingActivitySosUpdateDeviceMobileCallback(this, this, type, param, api));
    }

    /**
     * 解除绑定设备
     */
    @CheckNet
    final void cancelBindDevice() {
        EasyHttp.post(this)
                .api(new CancelBindDeviceApi())
                .request(new TaDeviceSettingActivityCancelBindDeviceCallback(this, this));
    }

    /**
     * 查询设备固件的最新版本
     */
    @CheckNet
    final void checkUpdateDevice(String sn) {
        OtaUpgradeApi api = new OtaUpgradeApi();
        api.setSn(sn);
        EasyHttp.get(this)
                .api(api)
                .request(new TaDeviceSettingActivityOtaUpgradeCallback(this, null));
    }

    /**
     * 报告本机已退出登录（解绑时）
     */
    @CheckNet
    final void setAppLoginStatus() {
        AppLoginStatusApi api = new AppLoginStatusApi();
        // Uses the SN saved at binding, not the deviceSn read by the device query.
        api.setSn(MMKVUtils.get().getString("DeviceAP", ""));
        api.setType("no");
        EasyHttp.post(this)
                .api(api)
                .request(new TaDeviceSettingActivityAppLoginStatusCallback(this, null));
    }

    /**
     * 通知设备开始OTA升级
     */
    @CheckNet
    final void otaDownload() {
        OtaDownloadApi api = new OtaDownloadApi();
        // checkFirmware does not reach this call without a deviceSn.
        api.setSn(deviceSn);
        EasyHttp.post(this)
                .api(api)
                .request(new OtaDownloadCallback(this, this));
    }

    /**
     * Answer to the OTA start: on success the device is upgrading and the loading page shows.
     */
    static final class OtaDownloadCallback extends HttpCallback<HttpData<OtaDownloadApi.OtaDownloadModel>> {
        /**
         * The callback is static, so it reaches the activity's fields and methods only through
         * owner.
         */
        final TaDeviceSettingActivity owner;

        OtaDownloadCallback(TaDeviceSettingActivity owner, OnHttpListener listener) {
            super(listener);
            this.owner = owner;
        }

        @Override
        public void onSucceed(HttpData<OtaDownloadApi.OtaDownloadModel> result, boolean cache) {
            // Any exception while handling the answer, such as from a null result, is logged and
            // dropped.
            try {
                if (result.getCode() == 200) {
                    // Marking the upgrade as running makes checkFirmware refuse another start for
                    // as long as this screen lives.
                    owner.otaUpdateStatus = "1";
                    owner.toast(R.string.ta_firmware_upgrade_sent);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ShowLoading", true);
                    owner.startActivity(UpgradeDialogActivity.class, bundle);
                } else if (CommonUtils.haveLogin(result.getCode())) {
                    // Codes that CommonUtils.haveLogin accepts send the user back to the login
                    // screen.
                    CommonUtils.backLogin(owner.getContext());
                    owner.toast("登录已过期");
                } else {
                    // Any other code shows the server's message as a toast.
                    owner.toast(result.getMessage());
                }
            } catch (Exception e) {
                LogUtils.err(e.toString());
            }
        }
    }
}
