/*
 * Upgrade dialog screen that opens without an enter animation and reads an optional ShowLoading
 * flag from its extras. It closes itself as soon as initData runs and fades out on exit.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.CheckNet;
import com.belriria.keeperclient.app.AppActivity;

public final class UpgradeDialogActivity extends AppActivity {

    private boolean isShowLoading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upgrade_dialog;
    }

    @Override
    protected void initView() {
        // Zero resource IDs turn off the enter transition, so the dialog appears without
        // animation.
        overridePendingTransition(0, 0);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // The flag defaults to false when the extra is absent, and it keeps its field default
            // of false when there are no extras at all.
            isShowLoading = bundle.getBoolean("ShowLoading", false);
        }
    }

    @Override @CheckNet
    protected void initData() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // This is called after super.finish() so the fade pair replaces the default exit
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows all key presses, so the dialog cannot be dismissed by keys
        return false;
    }
}
