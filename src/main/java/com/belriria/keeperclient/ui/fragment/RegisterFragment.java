/*
 * Runs the registration screen, where the user enters a phone number, requests an SMS code,
 * submits it and moves on to setting a password. A PhoneTextWatcher reports each edit, and its
 * callback keeps isInputPhoneNumberValid current. That flag decides the red error styling when the
 * phone field loses focus. Tapping the code button first asks the server whether the number is
 * already registered, and calls sendCode, which starts the countdown, only when it is not. Tapping
 * next checks the number, the code and the agreement tick before VerifyApi runs, and on success
 * passes the number and code to SetLoginPasswordActivity. The last phone entry is stored under
 * RegisterMobile and restored in initData.
 */
package com.belriria.keeperclient.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.http.api.CheckHasRegisteredApi;
import com.belriria.keeperclient.http.api.SendCodeApi;
import com.belriria.keeperclient.http.api.VerifyApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.ui.activity.PublicBrowserActivity;
import com.belriria.keeperclient.ui.activity.RegisterLoginActivity;
import com.belriria.keeperclient.ui.activity.SetLoginPasswordActivity;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.CountdownView;
import com.belriria.keeperclient.widget.RegexEditText;
import com.belriria.keeperclient.widget.phone.PhoneTextWatcher;
import com.belriria.keeperclient.widget.phone.TextChangeCallback;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.Objects;

/**
 *  注册页面
 */
public final class RegisterFragment extends TitleBarFragment<RegisterLoginActivity> {

    /**
     * Holds the last validity flag from the watcher callback. It is false until the first text
     * change, so an empty field that loses focus shows the error styling.
     */
    private boolean isInputPhoneNumberValid;

    private LinearLayoutCompat mLlMobilePhone;
    private AppCompatEditText mEtPhoneNumber;
    private RegexEditText mEtSmsCode;
    private AppCompatTextView mTvErrorHint;
    /**
     * Countdown button for requesting a code. start() is called only after the server accepts a
     * send request.
     */
    CountdownView mTvGetSmsCode;
    private AppCompatCheckBox mCbTick;
    private AppCompatTextView mTvAgreement;
    private AppCompatTextView mTvNextStep;


    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    /**
     * Shared by the change callback, the checks in all three request methods and onDestroy, which
     * detaches it from the phone field.
     */
    private PhoneTextWatcher mPhoneTextWatcher;
    @Override
    protected void initView() {

        mLlMobilePhone = findViewById(R.id.ll_mobile_phone);
        mEtPhoneNumber = findViewById(R.id.et_phone_number);
        mEtSmsCode = findViewById(R.id.et_sms_code);
        mTvErrorHint = findViewById(R.id.tv_error_hint);
        mTvGetSmsCode = findViewById(R.id.tv_get_sms_code);
        mTvAgreement = findViewById(R.id.tv_agreement);
        mCbTick = findViewById(R.id.cb_tick);
        mTvNextStep = findViewById(R.id.tv_next_step);

        // The callback receives the number and a validity flag on each change. Only the flag is
        // kept; the request methods reread the number from the field.
        mPhoneTextWatcher = new PhoneTextWatcher();
        mPhoneTextWatcher.setTextChangedCallback(new TextChangeCallback() {
            @Override
            public void afterTextChanged(String number, boolean isPhoneNumberValid) {
                RegisterFragment.this.isInputPhoneNumberValid = isPhoneNumberValid;
            }
        });
        mEtPhoneNumber.addTextChangedListener(mPhoneTextWatcher);

        mEtPhoneNumber.setOnFocusChangeListener((v, hasFocus) -> {
            // Spaces are stripped before saving. The value is written on both gaining and losing
            // focus, so even a partial entry is stored for initData.
            String phoneNumber = ((AppCompatEditText) v).getText().toString().trim().replace(" ", "");
            MMKVUtils.get().setString("RegisterMobile", phoneNumber);
            LogUtils.info("hasFocus: " + hasFocus);
            if (hasFocus) {
                mLlMobilePhone.setBackgroundResource(R.drawable.radius_3_gray_shape);
                mTvErrorHint.setVisibility(View.GONE);
            } else {
                // 失去焦点
                if (isInputPhoneNumberValid) {
                    mLlMobilePhone.setBackgroundResource(R.drawable.radius_3_gray_shape);
                    mTvErrorHint.setVisibility(View.GONE);
                } else {
                    // The red outline and hint appear only on blur with an invalid number.
                    // Regaining focus always clears them.
                    mLlMobilePhone.setBackgroundResource(R.drawable.radius_3_red_shape);
                    mTvErrorHint.setVisibility(View.VISIBLE);
                }
            }
        });

        // Must run after mTvAgreement is bound, because the spans are built over the text that
        // view already holds.
        showAgreement();
        setOnClickListener(mTvGetSmsCode, mTvNextStep);
    }

    @Override
    protected void initData() {
        // An empty stored value leaves the field untouched.
        String phoneNumber = MMKVUtils.get().getString("RegisterMobile", "");
        if (!TextUtils.isEmpty(phoneNumber))
            mEtPhoneNumber.setText(phoneNumber);
    }

    @SingleClick
    @Override
    public void onClick(@NonNull View view) {
        // Dispatches by identity against the two views registered in initView. Any other view does
        // nothing.
        if (view == mTvGetSmsCode) {
            checkHasRegistered();
        } else if (view == mTvNextStep) {
            verifySmsCode();
        }
    }

    private void checkHasRegistered() {
        // The trimmed text goes through unformatted before checking. An empty result shows the
        // input hint toast, an invalid one shows the inline error, and in both cases no request is
        // made.
        String phoneNumber = Objects.requireNonNull(mEtPhoneNumber.getText()).toString().trim();
        String phone = mPhoneTextWatcher.unformatted(phoneNumber);

        if (TextUtils.isEmpty(phone)) {
            toast(R.string.input_mobile_hint);
            return;
        }
        if (! mPhoneTextWatcher.checkMobile(phone)) {
            mTvErrorHint.setVisibility(View.VISIBLE);
            return;
        }

        CheckHasRegisteredApi api = new CheckHasRegisteredApi();
        api.setMobile(phone);
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<CheckHasRegisteredApi.CheckHasRegisteredModel>(this) {
                    @Override
                    public void onSucceed(CheckHasRegisteredApi.CheckHasRegisteredModel result, boolean cache) {
                        try {
                            // Only a 200 response whose data is false leads to sendCode. Data true
                            // shows the already-registered toast. Any other code goes to backLogin
                            // with a session-expired toast when haveLogin accepts it, and
                            // otherwise shows the server message.
                            if (result.getCode() == 200) {
                                if (!result.isData()) {
                                    sendCode();
                                } else {
                                    toast("该号码已注册");
                                }
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while handling the result, including a null result
                            // reaching getCode, is only logged and no message is shown.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    private void sendCode() {
        // The field is reread and rechecked because its text may have changed while the
        // registration check was pending.
        String phoneNumber = Objects.requireNonNull(mEtPhoneNumber.getText()).toString().trim();
        String phone = mPhoneTextWatcher.unformatted(phoneNumber);

        if (TextUtils.isEmpty(phone)) {
            toast(R.string.input_mobile_hint);
            return;
        }
        if (! mPhoneTextWatcher.checkMobile(phone)) {
            mTvErrorHint.setVisibility(View.VISIBLE);
            return;
        }

        SendCodeApi api = new SendCodeApi();
        api.setUserMobile(phone);
        // The same type string is sent as codeType in verifySmsCode, so the send and verify
        // requests use the same value.
        api.setType("100001");
        EasyHttp.get(this)
                .api(api)
                .request(new HttpCallback<HttpData<SendCodeApi.SendCodeModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<SendCodeApi.SendCodeModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                toast(R.string.send_sms_code);
                                // The countdown starts only on a 200 response, so a failed send
                                // leaves the button available for another try.
                                mTvGetSmsCode.start();
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    private void verifySmsCode() {
        String phoneNumber = Objects.requireNonNull(mEtPhoneNumber.getText()).toString().trim();
        String phone = mPhoneTextWatcher.unformatted(phoneNumber);

        if (TextUtils.isEmpty(phone)) {
            toast(R.string.input_mobile_hint);
            return;
        }
        if (! mPhoneTextWatcher.checkMobile(phone)) {
            // An invalid number shows a toast here instead of the inline hint used by the other
            // two methods.
            toast(R.string.input_mobile_format_error);
            return;
        }

        String code = Objects.requireNonNull(mEtSmsCode.getText()).toString().trim();
        if (TextUtils.isEmpty(code)) {
            toast(R.string.input_sms_code_hint);
            return;
        }

        // Checks run in order: the number, whether a code is present, its exact length of six
        // characters, then the agreement tick. The first failure shows a toast and stops, so a
        // code of 12345 gives the length error even when the box is unticked.
        if (code.length() != 6) {
            toast(R.string.input_sms_code_error_hint);
            return;
        }

        if (! mCbTick.isChecked()) {
            toast(R.string.tick_clause);
            return;
        }

        VerifyApi api = new VerifyApi();
        api.setMobile(phone);
        api.setCode(code);
        api.setCodeType("100001");
        EasyHttp.post(this)
                .api(api)
                .request(new HttpCallback<HttpData<VerifyApi.VerifyModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<VerifyApi.VerifyModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                Bundle bundle = new Bundle();
                                // phone and code are locals captured by the callback, so the
                                // values forwarded are the ones sent for verification even if the
                                // fields are edited meanwhile.
                                bundle.putString("mobile", phone);
                                bundle.putString("code", code);
                                startActivity(SetLoginPasswordActivity.class, bundle);
                            } else {
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    private void showAgreement() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Spans are laid over a copy of the text that the layout put on mTvAgreement, so the
        // offsets below depend on that text.
        builder.append(mTvAgreement.getText());

        int color = getColor(R.color.brand_cyan);
        // 设置文字前景色
        builder.setSpan(new ForegroundColorSpan(color), 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Offsets 6 to 12 are end-exclusive and cover characters six through eleven.
        // EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at its edges.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The colour is set again here because ClickableSpan draws with the link colour
                // and an underline, which would otherwise override the ForegroundColorSpan.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                PublicBrowserActivity.start(getContext(), "https://agreement.example/healthcare-app/bases/setting/protocol?type=服务协议");
            }
        }, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link covers offsets 13 to 19, leaving character 12 between the two links
        // unstyled.
        builder.setSpan(new ForegroundColorSpan(color), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                // Each link opens PublicBrowserActivity with a different type query value.
                PublicBrowserActivity.start(getContext(), "https://agreement.example/healthcare-app/bases/setting/protocol?type=用户隐私政策");
            }

        }, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvAgreement.setText(builder);
        // Without LinkMovementMethod, the ClickableSpans would be drawn but taps on them would be
        // ignored.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the watcher registered in initView, so its callback no longer updates this
        // fragment.
        mEtPhoneNumber.removeTextChangedListener(mPhoneTextWatcher);
    }
}
