/*
 * Runs the forgot-password flow. The user enters a phone number, asks for an SMS code, then sends
 * the number and the code for verification before moving on to ResetPasswordActivity. A
 * PhoneTextWatcher set up in initView recolours the phone row while the user types. Both request
 * methods also use it to unformat and check the number, so initView must run before any click is
 * handled. sendCode and verifySmsCode check their input locally before sending an EasyHttp
 * request. A 200 code moves the flow forward; other codes either send the user back to login or
 * show the server's message.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.SendCodeApi;
import com.belriria.keeperclient.http.api.VerifyApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.widget.CountdownView;
import com.belriria.keeperclient.widget.RegexEditText;
import com.belriria.keeperclient.widget.phone.PhoneTextWatcher;
import com.belriria.keeperclient.widget.phone.TextChangeCallback;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.Objects;

/**
 *  忘记密码
 */
public final class ForgetPasswordActivity extends AppActivity {

    /**
     * Row around the phone field; its background switches between the gray and red drawables to
     * flag an invalid number.
     */
    private LinearLayoutCompat llMobilePhone;
    private AppCompatEditText etPhoneNumber;
    private RegexEditText etSmsCode;
    /**
     * Button that calls sendCode when tapped; start() begins its countdown once the server accepts
     * the request.
     */
    CountdownView tvGetSmsCode;
    /**
     * Used by the text listener and by both request methods; removed from the phone field in
     * onDestroy.
     */
    private PhoneTextWatcher mPhoneTextWatcher;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        llMobilePhone = findViewById(R.id.ll_mobile_phone);
        etPhoneNumber = findViewById(R.id.et_phone_number);
        etSmsCode = findViewById(R.id.et_sms_code);
        tvGetSmsCode = findViewById(R.id.tv_get_sms_code);
        mPhoneTextWatcher = new PhoneTextWatcher();
        mPhoneTextWatcher.setTextChangedCallback(new TextChangeCallback() {
            @Override
            public void afterTextChanged(String phoneNumber, boolean valid) {
                // A valid or empty number keeps the gray border. Only non-empty invalid input
                // turns it red, so clearing the field does not show an error.
                if (valid) {
                    llMobilePhone.setBackgroundResource(R.drawable.radius_3_gray_shape);
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    llMobilePhone.setBackgroundResource(R.drawable.radius_3_gray_shape);
                } else {
                    llMobilePhone.setBackgroundResource(R.drawable.radius_3_red_shape);
                }
            }
        });
        etPhoneNumber.addTextChangedListener(mPhoneTextWatcher);
        // Clicks on these two ids are routed to onClick.
        setOnClickListener(R.id.tv_get_sms_code, R.id.tv_next_step);
    }

    @Override
    protected void initData() {
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_sms_code:
                sendCode();
                break;
            case R.id.tv_next_step:
                verifySmsCode();
                break;
            default:
                break;
        }
    }

    @CheckNet
    private void verifySmsCode() {
        // The trimmed text goes through the watcher's unformatted before the empty and format
        // checks, and that result is what the server receives.
        String userMobile = Objects.requireNonNull(etPhoneNumber.getText()).toString().trim();
        String mobile = mPhoneTextWatcher.unformatted(userMobile);
        if (TextUtils.isEmpty(mobile)) {
            toast(R.string.input_mobile_hint);
            return;
        }
        if (!mPhoneTextWatcher.checkMobile(mobile)) {
            toast(R.string.input_mobile_format_error);
            return;
        }
        String smsCode = Objects.requireNonNull(etSmsCode.getText()).toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            toast(R.string.input_sms_code_hint);
            return;
        }
        // After trimming, the code must be exactly six characters; for example, "12345" and
        // "1234567" both stop here with the error hint.
        if (smsCode.length() != 6) {
            toast(R.string.input_sms_code_error_hint);
            return;
        }
        VerifyApi verifyApi = new VerifyApi();
        verifyApi.setMobile(mobile);
        verifyApi.setCode(smsCode);
        // Uses the same type value that sendCode sends.
        verifyApi.setCodeType("100001");
        EasyHttp.post(this)
                .api(verifyApi)
                .request(new HttpCallback<HttpData<VerifyApi.VerifyModel>>(this) {

                    @Override
                    public void onSucceed(HttpData<VerifyApi.VerifyModel> result, boolean cache) {
                        try {
                            // Only a 200 code continues. The mobile and code are handed to
                            // ResetPasswordActivity in the bundle under the keys "mobile" and
                            // "code".
                            if (result.getCode() == 200) {
                                Bundle bundle = new Bundle();
                                bundle.putString("mobile",mobile);
                                bundle.putString("code",smsCode);
                                startActivity(ResetPasswordActivity.class,bundle);
                            } else {
                                // A non-200 code that haveLogin flags sends the user to the login
                                // screen through backLogin; any other code shows the server's
                                // message.
                                if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                } else {
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            // An exception thrown while handling the response is only logged, so
                            // the user sees no feedback in that case.
                            LogUtils.err(e.toString());
                        }
                    }
                });
    }

    @CheckNet
    private void sendCode() {
        String userMobile = Objects.requireNonNull(etPhoneNumber.getText()).toString().trim();
        String mobile = mPhoneTextWatcher.unformatted(userMobile);
        if (TextUtils.isEmpty(mobile)) {
            toast(R.string.input_mobile_hint);
            return;
        }
        if (!mPhoneTextWatcher.checkMobile(mobile)) {
            toast(R.string.input_mobile_format_error);
            return;
        }
        SendCodeApi sendCodeApi = new SendCodeApi();
        sendCodeApi.setUserMobile(mobile);
        sendCodeApi.setType("100001");
        // A GET request, unlike the POST used for verification.
        EasyHttp.get(this)
                .api(sendCodeApi)
                .request(new HttpCallback<HttpData<SendCodeApi.SendCodeModel>>(this) {

                    @Override
                    public void onSucceed(HttpData<SendCodeApi.SendCodeModel> result, boolean cache) {
                        try {
                            if (result.getCode() == 200) {
                                toast(R.string.send_sms_code);
                                // The countdown starts only after a 200 response, so a rejected
                                // request does not start it.
                                tvGetSmsCode.start();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the watcher that initView added.
        etPhoneNumber.removeTextChangedListener(mPhoneTextWatcher);
    }
}
