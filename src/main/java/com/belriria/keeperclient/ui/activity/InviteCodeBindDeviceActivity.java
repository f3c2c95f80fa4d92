/*
 * Lets the user submit an invite code to bind a device and, once the server accepts it, moves them
 * into the main app. onClick trims and checks the typed code, then guarderCode posts it through
 * EasyHttp. A 200 reply opens MainActivity and closes the onboarding screens along with this one;
 * a login-related code sends the user back to login, and any other code shows the server's
 * message.
 */
package com.belriria.keeperclient.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.GuarderInviteCodeApi;
import com.belriria.keeperclient.http.model.HttpData;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.widget.RegexEditText;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;

import java.util.Objects;

/*
 *    desc   : 绑定设备页面
 */
public final class InviteCodeBindDeviceActivity extends AppActivity {

    /**
     * Bound in initView; onClick reads it, so initView must have run before the bind button can be
     * handled.
     */
    private RegexEditText retInputInviteCode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_code_bind_device;
    }

    @Override
    protected void initView() {
        retInputInviteCode = findViewById(R.id.ret_input_invite_code);
        setOnClickListener(R.id.tv_bind_device);
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_bind_device) {
            // requireNonNull throws if the editable is null rather than sending a request; trim
            // makes a code of only spaces count as empty, so it is rejected below.
            String inputInviteCode = Objects.requireNonNull(retInputInviteCode.getText()).toString().trim();
            if (TextUtils.isEmpty(inputInviteCode)) {
                toast("请输入邀请码");
                return;
            }

            guarderCode(inputInviteCode);
        }
    }

    @CheckNet
    private void guarderCode(String inviteCode) {
        GuarderInviteCodeApi guarderInviteCodeApi = new GuarderInviteCodeApi();
        guarderInviteCodeApi.setInvitCode(inviteCode);
        EasyHttp.post(this)
                .api(guarderInviteCodeApi).request(new HttpCallback<HttpData<GuarderInviteCodeApi.GuarderInviteCodeModel>>(this) {

            @Override
            public void onSucceed(HttpData<GuarderInviteCodeApi.GuarderInviteCodeModel> data, boolean cache) {
                try {
                    // MainActivity is started before the onboarding screens and this page are
                    // finished, so the app still has a screen to show once they close.
                    if (data.getCode() == 200) {
                        MainActivity.start(getContext());
                        ActivityManager.getInstance().finishActivity(GuideActivity.class);
                        ActivityManager.getInstance().finishActivity(RegisterLoginActivity.class);
                        ActivityManager.getInstance().finishActivity(SetLoginPasswordActivity.class);
                        ActivityManager.getInstance().finishActivity(CreateNurseActivity.class);
                        finish();
                    } else if (CommonUtils.haveLogin(data.getCode())) {
                        CommonUtils.backLogin(getContext());
                        toast("登录已过期");
                    } else {
                        toast(data.getMessage());
                    }

                } catch (Exception e) {
                    // Any exception while handling the reply, including from the screen calls
                    // above, is only logged, and the user sees no message.
                    LogUtils.err(e.toString());
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the closing transition uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
