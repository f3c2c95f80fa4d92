/*
 * Shows a guide screen for power-saving settings that pairs an animated GIF with a one-tap button.
 * The structure matches the notification page, but no permission check runs on resume, so nothing
 * in this class changes the button's visibility. initData loads a default GIF, and each message
 * event replaces it according to the message's integer key.
 */
package com.belriria.keeperclient.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.ui.activity.SystemPermissionSettingActivity;
import com.belriria.keeperclient.utils.SystemUtils;

/**
 * desc   : 省电策略页 Fragment
 */
public final class SystemPowerSaveFragment extends TitleBarFragment<SystemPermissionSettingActivity> {

    private AppCompatTextView mTvOneKeyOn;
    private AppCompatImageView mIvPowerSave;

    public static SystemPowerSaveFragment newInstance() {
        return new SystemPowerSaveFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_power_save;
    }

    @Override
    protected void initView() {
        mTvOneKeyOn = findViewById(R.id.tv_one_key_on);
        mIvPowerSave = findViewById(R.id.iv_power_save);

        // Only the text view is registered, so onClick acts on that view alone.
        setOnClickListener(mTvOneKeyOn);
    }

    @Override
    protected void initData() {
        // Initial GIF, the same drawable that key 100 selects later.
        GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.huawei_power_save, mIvPowerSave);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mTvOneKeyOn) {
            // Opens the app's settings through the helper with argument 3.
            SystemUtils.openAppInfoSetting(getAttachActivity(), 3);
        }
    }

    @Override
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
        // Keys 100 to 400 in steps of 100 each pick a specific drawable, and any other key, for
        // example 250, loads the default drawable, so each event redraws the image view.
        switch (messageBusModel.getKey0()) {
            case 100:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.huawei_power_save, mIvPowerSave);
                break;
            case 200:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.xiaomi_power_save, mIvPowerSave);
                break;
            case 300:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.oppo_power_save, mIvPowerSave);
                break;
            case 400:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.vivo_power_save, mIvPowerSave);
                break;
            default:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.other_power_save, mIvPowerSave);
                break;
        }
    }

}
