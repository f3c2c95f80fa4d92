/*
 * Shows a guide screen inside SystemPermissionSettingActivity that pairs an animated GIF with a
 * one-tap button for the notification permission. initView binds the views and registers the
 * button, and initData loads the default GIF. onResume checks the notification permission again
 * each time the page comes back into view and hides the button row once the permission is on.
 * onReceiveMessageEvent swaps the GIF according to the integer key carried by each incoming
 * message.
 */
package com.belriria.keeperclient.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.ui.activity.SystemPermissionSettingActivity;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.SystemUtils;

/**
 * desc   : 通知设置页 Fragment
 */
public final class SystemNotifyFragment extends TitleBarFragment<SystemPermissionSettingActivity> {

    /**
     * Row that wraps the one-tap button; onResume sets it to GONE when notifications are enabled
     * and to VISIBLE otherwise.
     */
    private LinearLayoutCompat mLlOneKeyOn;
    private AppCompatTextView mTvOneKeyOn;
    private AppCompatImageView mIvNotify;

    public static SystemNotifyFragment newInstance() {
        return new SystemNotifyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_notify;
    }

    @Override
    protected void initView() {
        mLlOneKeyOn = findViewById(R.id.ll_one_key_on);
        mTvOneKeyOn = findViewById(R.id.tv_one_key_on);
        mIvNotify = findViewById(R.id.iv_notify);

        // Only the text view is registered, so taps elsewhere in the row never reach onClick.
        setOnClickListener(mTvOneKeyOn);
    }

    @Override
    protected void initData() {
        // Default GIF shown before any message arrives; it is the same drawable that key 100
        // selects later.
        GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.huawei_notify, mIvNotify);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking here rather than in initView keeps the row current after the user returns from
        // the settings screen: enabling notifications there and coming back hides the row.
        boolean isNotificationEnabled = SystemUtils.isNotificationEnabled(getAttachActivity());
        LogUtils.info("通知权限是否开启: " + isNotificationEnabled);
        mLlOneKeyOn.setVisibility(isNotificationEnabled ? View.GONE : View.VISIBLE);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mTvOneKeyOn) {
            // Passes 2 to the settings helper, while the self-start page passes 1 and the
            // power-save page passes 3.
            SystemUtils.openAppInfoSetting(getAttachActivity(), 2);
        }
    }

    @Override
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
        // Keys 100, 200, 300 and 400 each load their own drawable, and any other key (for example
        // 0 or 500) falls to the default drawable, so every event reloads the image.
        switch (messageBusModel.getKey0()) {
            case 100:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.huawei_notify, mIvNotify);
                break;
            case 200:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.xiaomi_notify, mIvNotify);
                break;
            case 300:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.oppo_notify, mIvNotify);
                break;
            case 400:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.vivo_notify, mIvNotify);
                break;
            default:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.other_notify, mIvNotify);
                break;
        }
    }
}
