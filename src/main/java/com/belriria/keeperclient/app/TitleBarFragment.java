package com.belriria.keeperclient.app;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;

/**
 * Fragment that may style the status bar itself while it is on screen; otherwise the host
 * activity's style is put back when it resumes.
 */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> {

    private ImmersionBar mImmersionBar;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = getTitleBar();
        // The title bar is moved only when this fragment styles the status bar itself.
        if (titleBar != null && isStatusBarEnabled()) {
            // The title bar moves below the transparent status bar.
            ImmersionBar.setTitleBar(this, titleBar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, since the activity or another fragment may have changed the
        // status bar in between.
        if (isStatusBarEnabled()) {
            getStatusBarConfig().init();
        } else if (getAttachActivity() != null && getAttachActivity().isStatusBarEnabled()) {
            getAttachActivity().getStatusBarConfig().init();
        }
    }

    /**
     * The first TitleBar of this fragment's layout, or null.
     */
    @Nullable
    public TitleBar getTitleBar() {
        // getView is null before the view exists, which gives null. The result is not cached, so
        // each call searches again.
        return AppActivity.findTitleBar(getView());
    }

    /**
     * Off by default: the host activity's status bar style stays.
     */
    public boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * Follows the host activity.
     */
    protected boolean isStatusBarDarkFont() {
        A activity = getAttachActivity();
        // Without a host activity, dark text is used.
        return activity == null || activity.isStatusBarDarkFont();
    }

    public ImmersionBar getStatusBarConfig() {
        // Built on first use; the dark-font choice is fixed then.
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    protected ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this)
                .statusBarDarkFont(isStatusBarDarkFont());
    }
}
