/*
 * Registration step that takes a new login password, typed twice, and completes sign-up with the
 * mobile number and SMS code handed over in the launching intent's extras. On the finish button,
 * register() trims both entries, checks each for emptiness and a 6 to 12 character length, and
 * requires them to match before posting a RegisterApi request. A code of 200 saves the returned
 * token, member id and mobile to MMKV, sets the push alias and opens CreateNurseActivity. Other
 * codes either send the user back to login or show the server message.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.RegisterApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.widget.PasswordEditText;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.Objects;

/**
 *    desc   : 设置登录密码
 */
public final class SetLoginPasswordActivity extends AppActivity {
    private PasswordEditText petLoginPassword;
    private PasswordEditText petRepeatLoginPassword;
    /**
     * Filled only in initData from the "mobile" extra; stays null when the intent has no extras
     * and is then sent as is.
     */
    private String sPhoneMobile;
    /**
     * SMS verification code from the "code" extra, read alongside sPhoneMobile and sent with the
     * registration.
     */
    private String smsCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_login_password;
    }

    @Override
    protected void initView() {
        petLoginPassword = findViewById(R.id.pet_login_password);
        petRepeatLoginPassword = findViewById(R.id.pet_repeat_login_password);
        // Only the finish button is registered, so onClick has a single branch to handle.
        setOnClickListener(R.id.tv_finish_register);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // The empty-string default covers a bundle that lacks the key, unlike a missing
            // bundle.
            sPhoneMobile = bundle.getString("mobile","");
            smsCode = bundle.getString("code","");
        }
    }

    /**
     * {@link View.OnClickListener}
     */
    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_finish_register) {
            register();
        }
    }

    /**
     * 完成注册
     */
    @CheckNet
    private void register() {

        //获取密码信息
        String sLoginPassword = Objects.requireNonNull(petLoginPassword.getText()).toString().trim();
        // The length is measured after trim, so "  abc123  " counts as 6 characters and passes.
        if(TextUtils.isEmpty(sLoginPassword)){
            toast(R.string.input_login_password_hint);
            return;
        }
        // Bounds are inclusive: 5 characters is rejected, while 6 and 12 are accepted.
        if (sLoginPassword.length() < 6 || sLoginPassword.length() > 12) {
            toast(R.string.input_password_error_hint);
            return;
        }

        //获取重复密码信息
        String sRepeatLoginPassword = Objects.requireNonNull(petRepeatLoginPassword.getText()).toString().trim();
        if(TextUtils.isEmpty(sRepeatLoginPassword)){
            toast(R.string.input_re_login_password_hint);
            return;
        }
        // The repeat entry is checked on its own so its error appears before the mismatch message.
        if (sRepeatLoginPassword.length() < 6 || sRepeatLoginPassword.length() > 12) {
            toast(R.string.input_password_error_hint);
            return;
        }

        //判断两次密码是否一致
        if(!TextUtils.equals(sLoginPassword, sRepeatLoginPassword)){
            // Reached only when both entries are valid but differ after trimming.
            toast(R.string.login_password_differ);
            return;
        }

        //调用注册接口
        RegisterApi oRegisterApi = new RegisterApi();
        oRegisterApi.setMobile(sPhoneMobile);
        // "100001" is sent as the code type exactly as written.
        oRegisterApi.setCodeType("100001");
        oRegisterApi.setCode(smsCode);
        oRegisterApi.setPassword(sLoginPassword);
        oRegisterApi.setComfirPassword(sRepeatLoginPassword);

        // The callback is bound to this activity, so the response is delivered against this
        // screen.
        EasyHttp.post(this)
                .api(oRegisterApi)
                .request(new HttpCallback<HttpData<RegisterApi.RegisterModel>>(this) {
                    @Override
                    public void onSucceed(HttpData<RegisterApi.RegisterModel> result, boolean cache) {
                        // Any exception while reading the result is logged, and no navigation
                        // happens.
                        try {
                            int code = result.getCode();
                            //注册成功
                            if (code == 200) {
                                RegisterApi.RegisterModel oRegisterModel = result.getData();
                                // With a 200 code but null data, nothing is saved, yet the next
                                // screen still opens.
                                if (oRegisterModel != null) {
                                    //保存token，uid
                                    MMKVUtils.get().setString("LoginToken", oRegisterModel.getToken());
                                    int iMemberId = oRegisterModel.getMemberId();
                                    String sMobile = oRegisterModel.getMobile();
                                    // LoginUid always receives the constant 1, whatever the
                                    // response holds.
                                    MMKVUtils.get().setInt("LoginUid", 1);
                                    MMKVUtils.get().setInt("MemberId", iMemberId);
                                    MMKVUtils.get().setString("LoginMobile", sMobile);

                                    //设置别名
                                    CommonUtils.setAlias(getApplicationContext(), iMemberId, sMobile);
                                }
                                startActivity(CreateNurseActivity.class);
                            } else {
                                // CommonUtils.haveLogin decides from the code whether this is an
                                // expired-session reply.
                                if(CommonUtils.haveLogin(result.getCode())){
                                    //跳转至登录界面
                                    CommonUtils.backLogin(getContext());
                                    //提示用户登录已过期
                                    toast("登录已过期");
                                }else{
                                    //提示用户消息
                                    toast(result.getMessage());
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.err(ex.toString());
                        }
                    }
                });
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps the default exit animation for a fade on every finish, whichever path closes the
        // screen.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
