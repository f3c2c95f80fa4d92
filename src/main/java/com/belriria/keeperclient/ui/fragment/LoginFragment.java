/*
 * Shows a phone-and-password login screen inside the register/login activity, checks the input,
 * and posts it to the login API. On success, the login result is saved in MMKV, and three
 * follow-up requests start: bind the push registration ID, fetch the guardian profile, and ask
 * whether a device is bound. Only the device check decides where the user goes next. The `checked`
 * field mirrors the remember-password box and decides whether the password is stored.
 * `rememberPwd` refills the form from those stored values on create and on every resume. A visitor
 * path skips the server and opens the main screen with uid 0.
 */
package com.belriria.keeperclient.ui.fragment;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import cn.jpush.android.api.JPushInterface;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.http.api.BindAliasApi;
import com.belriria.keeperclient.http.api.GuarderDetailApi;
import com.belriria.keeperclient.http.api.HasBindDeviceApi;
import com.belriria.keeperclient.http.api.LoginApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.activity.CreateNurseActivity;
import com.belriria.keeperclient.ui.activity.ForgetPasswordActivity;
import com.belriria.keeperclient.ui.activity.GuideActivity;
import com.belriria.keeperclient.ui.activity.MainActivity;
import com.belriria.keeperclient.ui.activity.PublicBrowserActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.phone.PhoneTextWatcher;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.Objects;

/**
 * <pre>
 *     doc   : 登录界面
 * </pre>
 */
public final class LoginFragment extends TitleBarFragment<RegisterLoginActivity> implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * 手机号输入
     */
    private AppCompatEditText mEtPhoneNumber;
    /**
     * Formats the phone field as the user types. `login` also uses it to strip that formatting and
     * validate the number, so it must be the same instance attached in `initView`.
     */
    private PhoneTextWatcher mPhoneTextWatcher;
    /**
     * 密码输入
     */
    private AppCompatEditText mPetPassword;
    /**
     * 记住密码
     */
    private AppCompatCheckBox mCbTickRememberPassword;
    /**
     * 忘记密码
     */
    private AppCompatTextView mTvForgetPassword;
    /**
     * 登录
     */
    private AppCompatTextView mTvLogin;
    /**
     * 游客登录
     */
    private AppCompatTextView mTvVisitorLogin;
    /**
     * 勾选
     */
    private AppCompatCheckBox mCbTick;
    /**
     * 用户协议
     */
    private AppCompatTextView mTvAgreement;

    /**
     * Plain factory for the host activity. It takes no arguments because all state is read from
     * MMKV.
     */
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * Binds views and listeners. This must run before `initData`, since `showAgreement` and
     * `rememberPwd` use these fields.
     */
    @Override
    protected void initView() {
        mEtPhoneNumber = findViewById(R.id.et_phone_number);
        mPetPassword = findViewById(R.id.pet_password);
        mCbTickRememberPassword = findViewById(R.id.cb_tick_remember_password);
        mTvForgetPassword = findViewById(R.id.tv_forget_password);
        mTvLogin = findViewById(R.id.tv_login);
        mTvVisitorLogin = findViewById(R.id.tv_visitor_login);
        mCbTick = findViewById(R.id.cb_tick);
        mTvAgreement = findViewById(R.id.tv_agreement);

        mPhoneTextWatcher = new PhoneTextWatcher();
        mEtPhoneNumber.addTextChangedListener(mPhoneTextWatcher);
        // Saves the number with spaces removed whenever focus changes either way. A number typed
        // but never submitted is still prefilled by `rememberPwd` next time.
        mEtPhoneNumber.setOnFocusChangeListener((v, hasFocus) -> {
            String mobile = ((AppCompatEditText) v).getText().toString().trim().replace(" ", "");
            LogUtils.info("hasFocus: " + hasFocus + ", " + mobile);
            MMKVUtils.get().setString("LoginMobile", mobile);
        });
        // Only the remember-password box reports to `onCheckedChanged`; the agreement box is read
        // directly in `login`.
        mCbTickRememberPassword.setOnCheckedChangeListener(this);
        setOnClickListener(mTvForgetPassword, mTvLogin, mTvVisitorLogin);
    }

    @Override
    protected void initData() {
        showAgreement();
        rememberPwd();
    }

    /**
     * Refills the form on each resume, so stored values changed while the fragment was hidden show
     * up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        rememberPwd();
    }

    /**
     * Prefills from MMKV and leaves a field untouched when its stored value is empty. The box is
     * ticked only when a password was stored. Because `login` stores an empty password when
     * unticked, an unticked login leaves the box unticked next time.
     */
    private void rememberPwd() {
        String phone = MMKVUtils.get().getString("LoginMobile", "");
        if (!TextUtils.isEmpty(phone)) {
            mEtPhoneNumber.setText(phone);
        }
        String password = MMKVUtils.get().getString("LoginPassword", "");
        if (!TextUtils.isEmpty(password)) {
            mPetPassword.setText(password);
        }
        // Set before `setChecked`, because `setChecked` only calls `onCheckedChanged` when the
        // state really changes.
        checked = !TextUtils.isEmpty(password);
        mCbTickRememberPassword.setChecked(checked);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mTvForgetPassword) {
            startActivity(ForgetPasswordActivity.class);
        } else if (view == mTvLogin) {
            login();
        } else if (view == mTvVisitorLogin) {
            // Visitor mode is marked by uid 0 and skips the network.
            MMKVUtils.get().setInt("LoginUid", 0);
            MainActivity.start(getContext());
            // `GuideActivity` is finished only when `CommonUtils.hasLogin()` reports false, then
            // this screen closes too.
            boolean haveLogin = CommonUtils.hasLogin();
            if (!haveLogin) {
                ActivityManager.getInstance().finishActivity(GuideActivity.class);
            }
            finish();
        }
    }

    /**
     * Holds the remember-password state. It is read inside the login callback, so the state when
     * the response arrives is what counts.
     */
    boolean checked;

    /**
     * {@link CompoundButton.OnCheckedChangeListener}
     */

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
    }

    /**
     * Each check returns after one toast, so only the first failing rule is reported. The order is
     * number present, number format, password present, password length, agreement ticked.
     */
    @CheckNet
    private void login() {
        String phone = Objects.requireNonNull(mEtPhoneNumber.getText()).toString().trim();
        // Removes the watcher's formatting so the number is checked and sent as plain digits.
        String mobile = mPhoneTextWatcher.unformatted(phone);
        if (TextUtils.isEmpty(mobile)) {
            toast(R.string.input_mobile_hint);
            return;
        }
        if (!mPhoneTextWatcher.checkMobile(mobile)) {
            toast(R.string.input_mobile_format_error);
            return;
        }

        String password = Objects.requireNonNull(mPetPassword.getText()).toString().trim();
        if (TextUtils.isEmpty(password)) {
            toast(R.string.input_password_hint);
            return;
        }

        // Inclusive range after trimming: a 5-character password is rejected, while 6 or 12
        // characters pass and 13 is rejected.
        if (password.length() < 6 || password.length() > 12) {
            toast(R.string.input_password_error_hint);
            return;
        }

        if (!mCbTick.isChecked()) {
            toast(R.string.tick_clause);
            return;
        }
        LoginApi loginApi = new LoginApi();
        loginApi.setMobile(mobile);
        loginApi.setPassword(password);
        EasyHttp.post(this)
                .api(loginApi)
                .request(new HttpCallback<HttpData<LoginApi.LoginModel>>(LoginFragment.this) {
                    @Override
                    public void onSucceed(HttpData<LoginApi.LoginModel> result, boolean cache) {
                        try {
                            // Only code 200 with non-null data saves anything. A 200 with null
                            // data does nothing and gives no message.
                            if (result.getCode() == 200) {
                                LoginApi.LoginModel loginModel = result.getData();
                                if (loginModel != null) {
                                    int memberId = loginModel.getMemberId();
                                    String loginMobile = loginModel.getMobile();
                                    MMKVUtils.get().setInt("LoginUid", loginModel.getUid());
                                    MMKVUtils.get().setInt("MemberId", memberId);
                                    MMKVUtils.get().setString("ChannelName", loginModel.getChannelName());
                                    MMKVUtils.get().setString("LoginMobile", loginMobile);
                                    // Stores an empty string instead of the password when the box
                                    // is unticked; `rememberPwd` treats empty as not remembered.
                                    MMKVUtils.get().setString("LoginPassword", checked ? password : "");
                                    MMKVUtils.get().setString("LoginToken", loginModel.getToken());
                                    // If `getMember()` returns null, the exception goes to the
                                    // catch below. The alias and all three follow-up requests are
                                    // then skipped, though the earlier keys are already saved.
                                    MMKVUtils.get().setString("Job", loginModel.getMember().getJob());
                                    CommonUtils.setAlias(getAttachActivity().getApplicationContext(), memberId, loginMobile);
                                    // These three requests run independently and finish in any
                                    // order. Only `hasBindDevice` navigates.
                                    setBindAlias();
                                    queryGuarderInfo();
                                    hasBindDevice();
                                }
                            } else {
                                // Codes that `CommonUtils.haveLogin` picks out send the user back
                                // to login with a fixed message. Any other code shows the server's
                                // message.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else toast(result.getMessage());
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    final void hasBindDevice() {
        HasBindDeviceApi hasBindDeviceApi = new HasBindDeviceApi();
        EasyHttp.post(this)
                .api(hasBindDeviceApi)
                .request(new HttpCallback<HttpData<HasBindDeviceApi.HasBindDeviceModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<HasBindDeviceApi.HasBindDeviceModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                HasBindDeviceApi.HasBindDeviceModel data = result.getData();
                                if (data != null) {
                                    MMKVUtils.get().setString("DeviceAP", data.getSn());
                                    if (data.isHasBind()) {
                                        MainActivity.start(getContext());
                                        boolean haveLogin = CommonUtils.hasLogin();
                                        if (!haveLogin) {
                                            ActivityManager.getInstance().finishActivity(GuideActivity.class);
                                        }
                                        finish();
                                    } else {
                                        startActivity(CreateNurseActivity.class);
                                    }
                                }
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                    // Clears DeviceAP on ordinary errors, so a serial from an
                                    // earlier session is not reused. Expired-login codes leave it
                                    // as it is.
                                    MMKVUtils.get().setString("DeviceAP", "");
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    /**
     * Sends the JPush registration ID to the server. The response is only read, not acted on, and
     * any exception is just logged.
     */
    final void setBindAlias() {
        String registrationID = JPushInterface.getRegistrationID(getContext());
        LogUtils.info("RegistrationId: " + registrationID);
        BindAliasApi bindAliasApi = new BindAliasApi();
        bindAliasApi.setRegId(registrationID);
        EasyHttp.post(this)
                .api(bindAliasApi)
                .request(new HttpCallback<HttpData<BindAliasApi.BindAliasModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<BindAliasApi.BindAliasModel> result, boolean cache) {
                        try {
                            result.getCode();
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    final void queryGuarderInfo() {
        GuarderDetailApi guarderDetailApi = new GuarderDetailApi();
        EasyHttp.get(this)
                .api(guarderDetailApi)
                .request(new HttpCallback<HttpData<GuarderDetailApi.GuarderDetailModel>>(null) {
                    @Override
                    public void onSucceed(HttpData<GuarderDetailApi.GuarderDetailModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                GuarderDetailApi.GuarderDetailModel data = result.getData();
                                if (data != null) {
                                    String image = data.getImage();
                                    String name = data.getName();
                                    MMKVUtils.get().setString("ImageAvatar", image);
                                    MMKVUtils.get().setString("Nickname", name);
                                }
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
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

    /**
     * Turns two fixed character ranges of the agreement text into coloured, clickable links:
     * offsets 6 to 11 and 13 to 18, since the end index is exclusive. The layout's text must be at
     * least 19 characters long, or `setSpan` throws.
     */
    private void showAgreement() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(mTvAgreement.getText());
        final int color = getColor(R.color.brand_cyan);
        // `SPAN_EXCLUSIVE_EXCLUSIVE` keeps characters inserted at either edge of a range outside
        // the span.
        builder.setSpan(new ForegroundColorSpan(color), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置文本颜色和是否有下划线
                ds.setColor(color);
                // Keeps the brand colour and removes the default underline that `ClickableSpan`
                // would draw.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                PublicBrowserActivity.start(getContext(),
                        "https://keeper.example/healthcare-app/bases/setting/protocol?type=服务协议");
            }
        }, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置文本颜色和是否有下划线
                ds.setColor(color);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                PublicBrowserActivity.start(getContext(),
                        "https://keeper.example/healthcare-app/bases/setting/protocol?type=用户隐私政策");
            }
        }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAgreement.setText(builder);
        // Without `LinkMovementMethod`, the text view does not pass touches to the
        // `ClickableSpan`s, so the links would not open.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher that was added in `initView`.
        mEtPhoneNumber.removeTextChangedListener(mPhoneTextWatcher);
    }
}
