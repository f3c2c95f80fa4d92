/*
 * Shows the splash screen and, until the user agrees, holds it behind a privacy-policy dialog that
 * cannot be dismissed by back or outside taps. Agreeing saves "ShowPrivacyPolicyClause", sets up
 * push and lets skipMainPage open the next screen after 3 seconds. Declining clears the flag,
 * closes every activity and ends the process.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.jpush.PushHelper;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.dialog.PrivacyPolicyDialog;
import com.belriria.keeperclient.ui.fragment.LoginFragment;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.MMKVUtils;

/**
 * 欢迎页面
 */
public final class SplashActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        // 判断有没有同意隐私政策
        boolean agreed = MMKVUtils.get().getBoolean("ShowPrivacyPolicyClause", false);
        // Once the flag has been saved as true, the dialog is skipped on every later launch.
        if (agreed) {
            // 界面跳转
            skipMainPage();
        } else {
            // 显示弹出框
            new PrivacyPolicyDialog.Builder(getContext())
                    .setTitle(R.string.warm_prompt)
                    .setCancel(R.string.exit)
                    .setConfirm(R.string.agree_continue)
                    .setCancelable(false)
                    .setAutoDismiss(false)
                    .setCanceledOnTouchOutside(false)
                    .setListener(new PrivacyPolicyDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // Saving consent first means the next launch goes straight to
                            // skipMainPage.
                            MMKVUtils.get().setBoolean("ShowPrivacyPolicyClause", true);
                            // PushHelper is initialised only after consent.
                            PushHelper.init(getApplicationContext());
                            skipMainPage();
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            // Leaving the flag false makes the dialog appear again on the next
                            // launch.
                            MMKVUtils.get().setBoolean("ShowPrivacyPolicyClause", false);
                            ActivityManager.getInstance().finishAllActivities();
                            System.exit(0);
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    protected void initData() {

    }

    private void skipMainPage() {
        postDelayed(() -> {
            // After 3000 ms a saved token opens MainActivity; without one, a MemberId of 0 opens
            // GuideActivity and any other stored id opens RegisterLoginActivity on LoginFragment.
            if (CommonUtils.hasLoginByToken()) {
                MainActivity.start(getContext());
            } else {
                int memberId = MMKVUtils.get().getInt("MemberId", 0);
                if (memberId == 0) {
                    startActivity(GuideActivity.class);
                } else {
                    RegisterLoginActivity.start(getContext(), LoginFragment.class);
                }
            }
            // The splash finishes after starting the next screen, so Back does not return to it.
            finish();
        }, 3000);
    }

    @Override
    public void finish() {
        super.finish();
        // Each finish of this screen uses a fade-in, fade-out transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
