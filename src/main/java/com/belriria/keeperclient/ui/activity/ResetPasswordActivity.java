/*
 * Lets the user set a new password after verification, using the phone number and SMS code passed
 * in the launching intent's extras. initView binds the two password fields and the confirm button;
 * initData reads the extras. A click on confirm runs resetPwd, which checks both entries locally
 * and then posts a ResetPwdApi request. On a 200 response it closes the forgot-password screen and
 * this one.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.ResetPwdApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.widget.PasswordEditText;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.Objects;

public final class ResetPasswordActivity extends AppActivity {

    /**
     * Both inputs are bound in initView and read only in resetPwd, which compares their trimmed
     * text.
     */
    private PasswordEditText petLoginPassword;
    private PasswordEditText petRepeatLoginPassword;

    /**
     * Filled from the extras "mobile" and "code", defaulting to empty strings. They stay null when
     * the intent has no extras, and are sent unchecked in the request.
     */
    private String phoneNumber;
    private String smsCode;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_reset_password;
        }

        @Override
        protected void initView() {
            petLoginPassword = findViewById(R.id.pet_login_password);
            petRepeatLoginPassword = findViewById(R.id.pet_repeat_login_password);

            setOnClickListener(R.id.tv_confirm);
        }

        @Override
        protected void initData() {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                phoneNumber = extras.getString("mobile", "");
                smsCode = extras.getString("code", "");
            }
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Only tv_confirm is registered in initView, so this is the one click that starts a
            // reset.
            if (view.getId() == R.id.tv_confirm) {
                resetPwd();
            }
        }

        /**
         * Checks run in order: empty password, then empty repeat, then mismatch. Each failure
         * shows its own hint and returns before any request is made. Because both values are
         * trimmed, "abc " and "abc" count as equal.
         */
        @CheckNet
        private void resetPwd() {

            Editable passwordText = petLoginPassword.getText();
            // Throws NullPointerException if the field returns null text instead of showing a
            // hint.
            Objects.requireNonNull(passwordText);
            String password = passwordText.toString().trim();
            if (TextUtils.isEmpty(password)) {
                toast(R.string.input_new_password_hint);
                return;
            }

            Editable rePasswordText = petRepeatLoginPassword.getText();
            Objects.requireNonNull(rePasswordText);
            String rePassword = rePasswordText.toString().trim();
            if (TextUtils.isEmpty(rePassword)) {
                toast(R.string.re_input_new_password_hint);
                return;
            }

            if (!TextUtils.equals(password, rePassword)) {
                toast(R.string.login_password_differ);
                return;
            }


            ResetPwdApi resetPwdApi = new ResetPwdApi();
            resetPwdApi.setMobile(phoneNumber);
            resetPwdApi.setCode(smsCode);
            resetPwdApi.setCodeType("100001");
            resetPwdApi.setPassword(password);
            resetPwdApi.setComfirPassword(rePassword);
            EasyHttp.post(this)
                    .api(resetPwdApi)
                    .request(new HttpCallback<HttpData<ResetPwdApi.ResetPwdModel>>(this) {
                        @Override
                        public void onSucceed(HttpData<ResetPwdApi.ResetPwdModel> result, boolean fromCache) {
                            try {
                                // The forgot-password activity is finished before this one, so the
                                // user skips past both screens.
                                if (result.getCode()==200) {
                                    ActivityManager.getInstance().finishActivity(ForgetPasswordActivity.class);
                                    finish();
                                } else if (CommonUtils.haveLogin(result.getCode())) {
                                    CommonUtils.backLogin(getContext());
                                    toast("登录已过期");
                                }
                            } catch (Exception e) {
                                // Failures while handling the result are only logged, so the
                                // screen stays open.
                                LogUtils.err(e.toString());
                            }
                        }
                    });

        }


    }
