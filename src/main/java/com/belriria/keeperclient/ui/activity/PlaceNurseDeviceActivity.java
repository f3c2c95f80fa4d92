/*
 * Shows a placement diagram and ends device set-up. The done button opens the main screen, asks
 * the activity manager to finish each set-up screen, and then closes this one. The static start
 * launches it from any activity. The finish override makes every exit, the done path included, use
 * the fade transition.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.manager.ActivityManager;

/**
 * 放置设备: the last set-up step after the device is bound. Tells how to place the device at the
 * bed; "done" opens the main screen and closes the whole set-up chain.
 */
public final class PlaceNurseDeviceActivity extends AppActivity {

    /**
     * A plain intent with no extras, since this screen reads no input.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PlaceNurseDeviceActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_place_nurse_device;
    }

    @Override
    protected void initView() {
        AppCompatImageView ivDiagram = findViewById(R.id.iv_place_device_diagram);
        // The diagram goes to the app's Glide helper as a drawable resource id, not a URL, and
        // loads into the image view found just above.
        GlideAppUtils.showGlideLoadGif(this, R.drawable.diagram, ivDiagram);
        setOnClickListener(R.id.tv_place_done);
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // initView registers only the done button, so this is the only id that needs handling.
        if (view.getId() == R.id.tv_place_done) {
            toast(R.string.place_device_finished);
            // The main screen is started before the chain is closed, so a new top screen is
            // already on its way while the others finish.
            MainActivity.start(getContext());
            // Every set-up screen is closed, so Back on the main screen cannot return to one.
            ActivityManager.getInstance().finishActivity(GuideActivity.class);
            ActivityManager.getInstance().finishActivity(RegisterLoginActivity.class);
            ActivityManager.getInstance().finishActivity(SetLoginPasswordActivity.class);
            ActivityManager.getInstance().finishActivity(CreateNurseActivity.class);
            ActivityManager.getInstance().finishActivity(SetRoleActivity.class);
            ActivityManager.getInstance().finishActivity(CreateGuardianActivity.class);
            ActivityManager.getInstance().finishActivity(ConfigWifiActivity.class);
            ActivityManager.getInstance().finishActivity(ConfigWifiNetActivity.class);
            ActivityManager.getInstance().finishActivity(ConfigBluetoothActivity.class);
            ActivityManager.getInstance().finishActivity(ShowConfigQrCodeActivity.class);
            // This screen finishes itself last, after the manager has been asked to close every
            // earlier step.
            finish();
        }
    }

    @Override
    public void finish() {
        // The transition is set right after super.finish so the fade replaces the default exit
        // animation, whichever path called finish.
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
