/*
 * Shows the signed-in account's masked phone number and job role, both read from MMKV storage, and
 * opens the password-change screen when the update-password text is tapped.
 */
package com.belriria.keeperclient.ui.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.MMKVUtils;

/**
 *
 * desc   : 账号安全
 */
public final class AccountSecurityActivity extends AppActivity {

    private AppCompatTextView mTvAccount;
    private AppCompatTextView mTvRoleName;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_security;
    }
    @Override
    protected void initView() {
        mTvAccount = findViewById(R.id.tv_account);
        mTvRoleName = findViewById(R.id.tv_role);
        setOnClickListener(R.id.tv_update_password);
    }

    @Override
    protected void initData() {
        // Both keys fall back to an empty string when nothing was saved, so the views get blank
        // text rather than null.
        String mobile = MMKVUtils.get().getString("LoginMobile", "");
        String role = MMKVUtils.get().getString("Job", "");
        mobile = CommonUtils.hidePhone(mobile);
        mTvAccount.setText(mobile);
        mTvRoleName.setText(role);

    }
    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the update-password view is registered in initView, so it is the only id handled
        // here.
        if (id == R.id.tv_update_password) {
            startActivity(UpdateLoginPasswordActivity.class);
        }
    }
}
