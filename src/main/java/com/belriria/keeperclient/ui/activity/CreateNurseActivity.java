/*
 * Offers two choices that both open SetRoleActivity, told apart by the "type" extra: 1 from the
 * create-protected-person row and 2 from the invite-code row. The title bar's back button goes to
 * the login screen rather than the previous one, and it closes any open SetLoginPasswordActivity
 * on the way.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.fragment.LoginFragment;
import com.hjq.bar.TitleBar;

/**
 * description 创建护工
 */
public final class CreateNurseActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_nurse;
    }

    @Override
    protected void initView() {
        setOnClickListener(R.id.ll_create_protected_person,
                R.id.ll_invite_code);
    }

    @Override
    protected void initData() {
    }

    @Override
    @SingleClick
    public void onLeftClick(TitleBar titleBar) {
        super.onLeftClick(titleBar);
        // Back reopens RegisterLoginActivity on LoginFragment, then finishes
        // SetLoginPasswordActivity and this screen, so pressing back later lands on neither of
        // them.
        RegisterLoginActivity.start(getContext(), LoginFragment.class);
        ActivityManager.getInstance().finishActivity(SetLoginPasswordActivity.class);
        finish();
    }

    @Override
    @SingleClick
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ll_create_protected_person) {

            Bundle bundle = new Bundle();
            // SetRoleActivity reads this value to tell the two entry points apart.
            bundle.putInt("type", 1);
            startActivity(SetRoleActivity.class, bundle);
        } else if (viewId == R.id.ll_invite_code) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            startActivity(SetRoleActivity.class, bundle);
        }
    }
}
