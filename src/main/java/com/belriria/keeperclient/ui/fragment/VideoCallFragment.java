/*
 * Inflates the video-call layout inside MainActivity without binding any views or loading data.
 * Its only behaviour is to flip both of the base fragment's status-bar choices.
 */
package com.belriria.keeperclient.ui.fragment;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.TitleBarFragment;
import com.belriria.keeperclient.ui.activity.MainActivity;

/**
 * desc   : 视频通讯 Fragment
 */
public final class VideoCallFragment extends TitleBarFragment<MainActivity> {

    public static VideoCallFragment newInstance() {
        return new VideoCallFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_call;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onFragmentResume(boolean first) {
        super.onFragmentResume(first);
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the inherited default, so the base setting is inverted for this
        // page only.
        return !super.isStatusBarEnabled();
    }

    @Override
    protected boolean isStatusBarDarkFont() {
        // Inverts the inherited dark-font choice in the same way.
        return !super.isStatusBarDarkFont();
    }

}
