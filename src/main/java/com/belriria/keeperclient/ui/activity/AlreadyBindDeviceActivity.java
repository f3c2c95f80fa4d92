/*
 * Asks for a bind code once the phone number, passed in as the "MobilePhone" extra, is already
 * tied to a device, and posts that code with GuarderInviteCodeApi. On a reply code of 200 it
 * starts MainActivity, closes the guide, register-login, set-password and create-nurse screens
 * through ActivityManager, then finishes itself. A code that CommonUtils.haveLogin flags as an
 * expired login sends the user back to login with a toast. Any other code shows the server's
 * message. Closing this screen always uses a fade transition.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.GuarderInviteCodeApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

/**
 *
 * desc   : 已绑定设备,需要输入绑定码
 */
public final class AlreadyBindDeviceActivity extends AppActivity {

    private AppCompatTextView tvMobilePhone;
    private AppCompatEditText etInputInviteCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_already_bind_device;
    }

    @Override
    protected void initView() {
        tvMobilePhone = findViewById(R.id.tv_mobile_phone);
        etInputInviteCode = findViewById(R.id.et_input_invite_code);

        setOnClickListener(R.id.tv_bind_device);
    }

    @Override
    protected void initData() {
        // Extras can be missing, in which case the phone label keeps whatever text the layout
        // gives it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String mobileStr = bundle.getString("MobilePhone", "");
            tvMobilePhone.setText(mobileStr);
        }
    }

    @Override
    public void finish() {
        // The fade pair is applied right after super.finish() so this close uses it instead of the
        // default exit animation.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_bind_device) {
            // Trimming makes a code of only spaces count as empty, so it is rejected with a toast
            // before any request is sent.
            String bindCode = etInputInviteCode.getText().toString().trim();
            if (TextUtils.isEmpty(bindCode)) {
                toast("请输入绑定码");
                return;
            }

            guarderCode(bindCode);
        }
    }

    @CheckNet
    private void guarderCode(String inviteCode) {

        GuarderInviteCodeApi codeApi = new GuarderInviteCodeApi();
        // The trimmed code from onClick becomes the invite code of the POST request.
        codeApi.setInvitCode(inviteCode);

        EasyHttp.post(AlreadyBindDeviceActivity.this)
                .api(codeApi)
                .request(new HttpCallback<HttpData<GuarderInviteCodeApi.GuarderInviteCodeModel>>(AlreadyBindDeviceActivity.this) {
                    @Override
                    public void onSucceed(HttpData<GuarderInviteCodeApi.GuarderInviteCodeModel> data, boolean isCache) {
                        try {

                            // Only 200 counts as success; MainActivity is started before the
                            // onboarding screens and this one are finished.
                            if (data.getCode() == 200) {
                                /***
                                 * 守护者邀请码成功后，调转到主页面
                                 * 守护者登陆完成，走首页面
                                 */
                                MainActivity.start(getContext());

                                /**
                                 * 关闭界面，完成初始化界面
                                 */
                                ActivityManager.getInstance().finishActivity(GuideActivity.class);
                                ActivityManager.getInstance().finishActivity(RegisterLoginActivity.class);
                                ActivityManager.getInstance().finishActivity(SetLoginPasswordActivity.class);
                                ActivityManager.getInstance().finishActivity(CreateNurseActivity.class);

                                // This goes through the overridden finish(), so the fade
                                // transition also runs here.
                                finish();

                            } else if (CommonUtils.haveLogin(data.getCode())) {
                                //像登陆过期直接跳转登陆页面,Token不做刷新
                                CommonUtils.backLogin(getContext());
                                toast("登录已过期");

                            } else {
                                toast(data.getMessage());
                            }
                        } catch (Exception e) {
                            // Any exception while handling the reply, such as a null data object,
                            // is only logged, and the user sees no message.
                            LogUtils.err(e.toString());
                        }
                    }
                });

    }

}
