/*
 * Screen that assigns phone numbers to a device's three call slots: the top button and two family
 * keys. initData reads deviceSn and calls queryMyFamily. Its callback fills deviceShortcutModels
 * and calls setSosQueryDeviceMobile, whose callback writes each slot's title and number into the
 * six text views. Tapping a slot opens a dialog over that list, and a choice is turned into three
 * numbers and posted by setSosUpdateDeviceMobile. Its success callback runs queryMyFamily again so
 * the views refresh, and the list and views are package-visible because the three callback classes
 * read and write them.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.DeviceShortcutModel;
import com.belriria.keeperclient.http.api.QueryMyFamilyApi;
import com.belriria.keeperclient.http.api.SosQueryDeviceMobileApi;
import com.belriria.keeperclient.http.api.SosUpdateDeviceMobileApi;
import com.belriria.keeperclient.ui.dialog.DeviceShortcutDialog;
import com.hjq.http.EasyHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键呼叫
 */
public final class SetDeviceShortcutActivity extends AppActivity {
    /**
     * Key and phone views for slots 1 to 3. SosQueryDeviceMobileCallback writes the phone views,
     * and onSelected reads them back as the current assignment when it works out a swap.
     */
    AppCompatTextView tvFirstPersonKey;
    AppCompatTextView tvFirstPersonPhone;
    AppCompatTextView tvSecondPersonKey;
    AppCompatTextView tvSecondPersonPhone;
    AppCompatTextView tvThirdPersonKey;
    AppCompatTextView tvThirdPersonPhone;
    // 数据源
    final List<DeviceShortcutModel> deviceShortcutModels = new ArrayList<>();
    /**
     * Stays null when the intent has no extras, and is sent as the device serial in every update.
     */
    private String mDeviceSn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_device_shortcut;
    }

    @Override
    protected void initView() {
        tvFirstPersonKey = findViewById(R.id.tv_first_person_key);
        tvFirstPersonPhone = findViewById(R.id.tv_first_person_phone);
        tvSecondPersonKey = findViewById(R.id.tv_second_person_key);
        tvSecondPersonPhone = findViewById(R.id.tv_second_person_phone);
        tvThirdPersonKey = findViewById(R.id.tv_third_person_key);
        tvThirdPersonPhone = findViewById(R.id.tv_third_person_phone);
        setOnClickListener(R.id.rl_top_shortcut, R.id.rl_family_key_one, R.id.rl_family_key_two);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDeviceSn = bundle.getString("deviceSn", "");
        }
        queryMyFamily();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rl_top_shortcut) {
            showDeviceShortcut(1);
        } else if (viewId == R.id.rl_family_key_one) {
            showDeviceShortcut(2);
        } else if (viewId == R.id.rl_family_key_two) {
            showDeviceShortcut(3);
        }
    }

    /**
     * 展示底部弹窗
     *
     * @param type 1顶部大按钮，2亲情键1，3亲情键2
     */
    private void showDeviceShortcut(int type) {
        // Any type other than 1 or 2 gets the family key 2 title.
        String title = type == 1 ? "顶部大按钮设置" : type == 2 ? "亲情键1设置" : "亲情键2设置";
        new DeviceShortcutDialog.Builder(getContext())
                .setTitle(title)
                .setList(deviceShortcutModels)
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)// 点击空白处可以取消
                .setListener(new DeviceShortcutDialog.OnListener<DeviceShortcutModel>() {
                    @Override
                    public void onSelected(BaseDialog dialog, int position, DeviceShortcutModel data) {
                        String selectedPhone = data.getBindPersonPhone();
                        // These carry the number displaced from the chosen slot, placed into
                        // whichever other slot the chosen number came from, in slot order. Slots
                        // not involved in the swap are sent as empty strings.
                        String mPhoneOne = "";
                        String mPhoneTwo = "";
                        if (type == 1) {
                            // 优先级设置
                            // 用户选择的已是当前优先级时直接跳出
                            if (TextUtils.equals(selectedPhone, tvFirstPersonPhone.getText())) {
                                return;
                            }
                            // 选中的号码原先在其它优先级时，将当前优先级的号码移到该优先级
                            if (TextUtils.equals(selectedPhone, tvSecondPersonPhone.getText())) {// 针对原来优先级为2的
                                mPhoneOne = tvFirstPersonPhone.getText().length() > 0 ? tvFirstPersonPhone.getText().toString() : "";

                            } else if (TextUtils.equals(selectedPhone, tvThirdPersonPhone.getText())) {// 针对原来优先级为3的
                                mPhoneTwo = tvFirstPersonPhone.getText().length() > 0 ? tvFirstPersonPhone.getText().toString() : "";
                            }
                            // onemobile 优先级1的手机号码
                            // twomobile 优先级2的手机号码
                            // threemobile 优先级3的手机号码
                            setSosUpdateDeviceMobile(selectedPhone, mPhoneOne, mPhoneTwo);
                        } else if (type == 2) {
                            if (TextUtils.equals(selectedPhone, tvSecondPersonPhone.getText())) {
                                return;
                            }
                            // 选中的号码原先在其它优先级时，将当前优先级的号码移到该优先级
                            if (TextUtils.equals(selectedPhone, tvFirstPersonPhone.getText())) {
                                mPhoneOne = tvSecondPersonPhone.getText().length() > 0 ? tvSecondPersonPhone.getText().toString() : "";

                            } else if (TextUtils.equals(selectedPhone, tvThirdPersonPhone.getText())) {
                                mPhoneTwo = tvSecondPersonPhone.getText().length() > 0 ? tvSecondPersonPhone.getText().toString() : "";
                            }
                            // onemobile 优先级1的手机号码
                            // twomobile 优先级2的手机号码
                            // threemobile 优先级3的手机号码
                            setSosUpdateDeviceMobile(mPhoneOne, selectedPhone, mPhoneTwo);
                        } else if (type == 3) {
                            if (TextUtils.equals(selectedPhone, tvThirdPersonPhone.getText())) {
                                return;
                            }
                            // 选中的号码原先在其它优先级时，将当前优先级的号码移到该优先级
                            if (TextUtils.equals(selectedPhone, tvFirstPersonPhone.getText())) {
                                // There is no length check here, but toString of empty text
                                // already gives an empty string. Example with slots A, B, C:
                                // choosing A sends (C, "", A).
                                mPhoneOne = tvThirdPersonPhone.getText().toString();
                            } else if (TextUtils.equals(selectedPhone, tvSecondPersonPhone.getText())) {
                                mPhoneTwo = tvThirdPersonPhone.getText().toString();
                            }
                            setSosUpdateDeviceMobile(mPhoneOne, mPhoneTwo, selectedPhone);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 查询我的家庭信息
     */
    @CheckNet
    final void queryMyFamily() {
        // Package-visible so SosUpdateDeviceMobileCallback can re-run it after a successful
        // update, which refreshes both the choices and the slot views.
        EasyHttp.get(this)
                .api(new QueryMyFamilyApi())
                .request(new QueryMyFamilyCallback(this, null));
    }

    /**
     * 查询设备已设置的紧急联系人
     */
    @CheckNet
    final void setSosQueryDeviceMobile() {
        // Called by QueryMyFamilyCallback once it has rebuilt the list, because the response is
        // matched against that list.
        EasyHttp.get(this)
                .api(new SosQueryDeviceMobileApi())
                .request(new SosQueryDeviceMobileCallback(this, null));
    }

    /**
     * 设置紧急联系人（3个）
     *
     * @param oneMobile   优先级1的手机号码
     * @param twoMobile   优先级2的手机号码
     * @param threeMobile 优先级3的手机号码
     */
    @CheckNet
    private void setSosUpdateDeviceMobile(String oneMobile, String twoMobile, String threeMobile) {
        // All three numbers go together with the serial in one POST. On success, the callback
        // re-queries so the views show the outcome.
        SosUpdateDeviceMobileApi api = new SosUpdateDeviceMobileApi();
        api.setSn(mDeviceSn);// 设备序列号
        api.setOnemobile(oneMobile);// 紧急联系人1(优先级1)
        api.setTwomobile(twoMobile);// 紧急联系人2(优先级2)
        api.setThreemobile(threeMobile);// 紧急联系人3(优先级3)
        EasyHttp.post(this)
                .api(api)
                .request(new SosUpdateDeviceMobileCallback(this, null));
    }
}
