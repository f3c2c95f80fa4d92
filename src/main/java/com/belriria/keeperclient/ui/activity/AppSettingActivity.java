/*
 * Deprecated settings screen whose only registered click target is the user-agreement row; onClick
 * reads the clicked id without acting on it, and initData loads nothing.
 */
package com.belriria.keeperclient.ui.activity;

import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;

/**
 *
 * desc   : 设置
 */
@Deprecated
public final class AppSettingActivity extends AppActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_setting;
    }

    @Override
    protected void initView() {

        setOnClickListener(R.id.sb_license_experience);// 用户协议

    }

    @Override
    protected void initData() {


    }
    @SingleClick
    @Override
    public void onClick(View view) {
        view.getId();
    }



}
