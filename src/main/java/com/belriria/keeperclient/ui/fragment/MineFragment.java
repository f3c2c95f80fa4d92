/*
 * Shows the user's profile page inside the main activity. Each time it resumes, it reloads the
 * avatar and nickname from MMKV storage and asks the server for the device's network status to
 * fill the status label. Taps on the listed rows open other activities, the agreement page in a
 * browser activity, or a logout confirmation. Confirming logout sends a login-status request to
 * the server, removes the push alias for the stored member id, resets the stored token and member
 * id, starts the login screen and calls finish().
 */
package com.belriria.keeperclient.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import cn.jpush.android.api.JPushInterface;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.AppLoginStatusApi;
import com.belriria.keeperclient.http.api.SosQueryDeviceMobileApi;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.activity.AccountSecurityActivity;
import com.belriria.keeperclient.ui.activity.CareRelativeFriendActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.NursePersonInfoActivity;
import com.belriria.keeperclient.ui.activity.PublicBrowserActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SmartCustomerServiceActivity;
import com.belriria.keeperclient.ui.activity.SystemPermissionSettingActivity;
import com.belriria.keeperclient.ui.activity.TaDeviceSettingActivity;
import com.belriria.keeperclient.ui.dialog.WarnDialog;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Keeps no state beyond the three views bound in initView; every value shown comes from MMKV or
 * from the status request on each resume.
 */
public final class MineFragment extends TitleBarFragment<MainActivity> {
    private RoundedImageView mRivUserAvatar;
    private AppCompatTextView mTvUsername;
    /**
     * The status request's callback writes this field, so initView must bind it before onResume
     * issues that request.
     */
    AppCompatTextView mTvDeviceStatus;

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        // Extends the base configuration by padding the layout for system windows and tinting the
        // status bar with the top cyan colour.
        return super.createStatusBarConfig()
                .fitsSystemWindows(true)
                .statusBarColor(R.color.top_cyan_bg);
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the base class's answer, so this page flips whatever default the
        // base uses.
        return !super.isStatusBarEnabled();
    }

    @Override
    protected boolean isStatusBarDarkFont() {
        // Inverts the base class's dark-font choice in the same way.
        return !super.isStatusBarDarkFont();
    }

    @Override
    protected void initView() {
        mRivUserAvatar = findViewById(R.id.riv_user_avatar);
        mTvUsername = findViewById(R.id.tv_username);
        mTvDeviceStatus = findViewById(R.id.tv_device_status);
        // Registers this fragment as the click handler for the ids that onClick branches on; a
        // view not listed here never reaches onClick through this registration.
        setOnClickListener(R.id.sb_ta_info,
                R.id.sb_care_for_relatives_friends,
                R.id.rl_device_setting,
                R.id.ll_add_device,
                R.id.sb_app_permissions,
                R.id.sb_customer_service,
                R.id.sb_agreement,
                R.id.sb_account_security,
                R.id.tv_log_out);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty value means no avatar is stored, so the load is skipped and the view keeps
        // whatever image it already has.
        String imageAvatar = MMKVUtils.get().getString("ImageAvatar", "");
        if(!TextUtils.isEmpty(imageAvatar))
        {
            GlideAppUtils.showGlideAvatarImage(getAttachActivity(),  imageAvatar, mRivUserAvatar);
        }

        String nickname = MMKVUtils.get().getString("Nickname", "");
        // The nickname gets no such check, so an empty stored value blanks the label.
        mTvUsername.setText(nickname);

        // Runs on every resume, so the device status is fetched again each time the page comes
        // back into view.
        this.setSosQueryDeviceMobile();
    }

    @CheckNet
    private void setSosQueryDeviceMobile() {
        SosQueryDeviceMobileApi api = new SosQueryDeviceMobileApi();
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<SosQueryDeviceMobileApi.SosQueryDeviceMobileModel> result, boolean cache) {
                        try {
                            // Only code 200 updates the label. If data is null, the next call
                            // throws and the catch below logs it, leaving the label unchanged.
                            if (result.getCode() == 200) {
                                String networkStatus = result.getData().getNetworkstatus();
                                if(TextUtils.isEmpty(networkStatus)) {
                                    mTvDeviceStatus.setText("设备不在线");
                                } else {
                                    // A status of 4G gives the text 设备在线（4G）. An empty or null
                                    // status shows the offline text instead.
                                    mTvDeviceStatus.setText("设备在线（" + networkStatus + "）");
                                }
                            } else {
                                // Any other code sends the user back to login only when
                                // CommonUtils.haveLogin accepts it; other codes are ignored.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                }

                            }
                        } catch (Exception ex) {
                            LogUtils.err(ex.toString());
                        }
                    }
                });
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Every branch except logout only navigates to
        // another screen.
        int id = view.getId();
        if (id == R.id.sb_ta_info) {
            startActivity(NursePersonInfoActivity.class);
        } else if (id == R.id.sb_care_for_relatives_friends) {
            startActivity(CareRelativeFriendActivity.class);
        } else if (id == R.id.rl_device_setting) {
            startActivity(TaDeviceSettingActivity.class);
        } else if (id == R.id.ll_add_device) {

        } else if (id == R.id.sb_app_permissions) {
            // This screen is opened through its own start helper with the host activity, unlike
            // the startActivity(Class) calls around it.
            SystemPermissionSettingActivity.start(getAttachActivity());
        } else if (id == R.id.sb_customer_service) {
            startActivity(SmartCustomerServiceActivity.class);
        } else if (id == R.id.sb_agreement) {
            // Opens the agreement page in the in-app browser activity, passing the page address
            // with its type query.
            PublicBrowserActivity.start(getContext(),
                    "https://app.example/healthcare-app/bases/setting/protocol?type=用户隐私政策");
        } else if (id == R.id.sb_account_security) {
            startActivity(AccountSecurityActivity.class);
        } else if (id == R.id.tv_log_out) {
            logout();
        }
    }

    private void logout() {
        // Auto-dismiss is off, so both listener callbacks dismiss the dialog themselves. It can
        // still be cancelled with back or by touching outside it.
        new WarnDialog.Builder(getAttachActivity())
                .setTitle(R.string.warm_prompt)
                .setMessage(R.string.exit_hint)
                .setConfirm(R.string.sure)
                .setCancel(R.string.cancel)
                .setCancelable(true)
                .setAutoDismiss(false)
                .setCanceledOnTouchOutside(true)
                .setListener(new WarnDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        // The status request runs asynchronously, and the steps below do not wait
                        // for its result.
                        setAppLoginStatus();
                        // Read before the stored id is overwritten with -1 below, so the alias
                        // removal receives the stored id. It falls back to 0 if nothing was
                        // stored.
                        int memberId = MMKVUtils.get().getInt("MemberId", 0);
                        JPushInterface.deleteAlias(getAttachActivity().getApplicationContext(), memberId);
                        MMKVUtils.get().setString("LoginToken", "");
                        MMKVUtils.get().setInt("MemberId", -1);
                        // The login screen is started first, then this screen's finish() runs.
                        RegisterLoginActivity.start(getContext(), LoginFragment.class);
                        finish();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @CheckNet
    private void setAppLoginStatus() {
        // Sends an empty serial when no DeviceAP value is stored.
        String deviceAP = MMKVUtils.get().getString("DeviceAP", "");
        AppLoginStatusApi api = new AppLoginStatusApi();
        api.setSn(deviceAP);
        api.setType("no");
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<HttpData<AppLoginStatusApi.AppLoginStatusModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<AppLoginStatusApi.AppLoginStatusModel> result, boolean cache) {
                        try {
                            // A success code leads to no further action in this callback.
                            if (result.getCode() == 200) {

                            } else {
                                // Non-200 handling mirrors the device status request: the user
                                // returns to login only when CommonUtils.haveLogin accepts the
                                // code.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.err(ex.toString());
                        }
                    }
                });
    }
}
