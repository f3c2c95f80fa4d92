/*
 * Shows a guide screen for self-start settings that pairs an animated GIF with a one-tap button
 * inside SystemPermissionSettingActivity. initView binds the views, registers the button and
 * forces its row visible, and initData loads a default GIF. No permission check follows, so the
 * row stays shown for the life of the view. Message events change only the GIF, choosing a
 * drawable by the message's integer key.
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
import com.belriria.keeperclient.utils.SystemUtils;

/**
 * desc   : 自启动设置页 Fragment
 */
public final class SystemSelfStartFragment extends TitleBarFragment<SystemPermissionSettingActivity> {

    private LinearLayoutCompat mLlOneKeyOn;
    private AppCompatTextView mTvOneKeyOn;
    private AppCompatImageView mIvSelfStart;

    public static SystemSelfStartFragment newInstance() {
        return new SystemSelfStartFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_self_start;
    }

    @Override
    protected void initView() {
        mLlOneKeyOn = findViewById(R.id.ll_one_key_on);
        mTvOneKeyOn = findViewById(R.id.tv_one_key_on);
        mIvSelfStart = findViewById(R.id.iv_self_start);

        setOnClickListener(mTvOneKeyOn);

        // Set in code rather than left to the layout. Because no check hides the row afterwards,
        // it stays visible whatever the device's setting is.
        mLlOneKeyOn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // Default GIF before any event, matching the drawable for key 100.
        GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.huawei_self_start, mIvSelfStart);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mTvOneKeyOn) {
            // Opens the app's settings with argument 1.
            SystemUtils.openAppInfoSetting(getAttachActivity(), 1);
        }
    }

    @Override
    public void onReceiveMessageEvent(MessageBusModel messageBusModel) {
        // Each of the keys 100, 200, 300 and 400 loads its own drawable, and any unmatched key
        // falls through to the default drawable, so the image is replaced on every event.
        switch (messageBusModel.getKey0()) {
            case 100:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.huawei_self_start, mIvSelfStart);
                break;
            case 200:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.xiaomi_self_start, mIvSelfStart);
                break;
            case 300:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.oppo_self_start, mIvSelfStart);
                break;
            case 400:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.vivo_self_start, mIvSelfStart);
                break;
            default:
                GlideAppUtils.showGlideLoadGif(getAttachActivity(), R.drawable.other_self_start, mIvSelfStart);
                break;
        }
    }
}
