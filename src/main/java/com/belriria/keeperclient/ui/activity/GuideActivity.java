/*
 * Shows a swipeable guide in a ViewPager2, with pages from GuideAdapter and a CircleIndicator3
 * that follows the current page, plus entry buttons that open RegisterLoginActivity. initView
 * binds the views and click listeners. initData then attaches the adapter, the page callback and
 * the indicator, so initView must run first. The page callback shows and pulses the start button
 * only while the pager is at rest on the last page, and stops the pulse as soon as that page
 * starts to scroll.
 */
package com.belriria.keeperclient.ui.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager2.widget.ViewPager2;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.ui.adapter.GuideAdapter;
import com.belriria.keeperclient.ui.fragment.LoginFragment;

import me.relex.circleindicator.CircleIndicator3;

/**
 *  引导页
 */
public final class GuideActivity extends AppActivity {

    private ViewPager2 vpGuidePager;
    private CircleIndicator3 cvGuideIndicator;
    private AppCompatTextView tvStartNurse;
    /**
     * Both page callbacks use its getCount() to find the last page.
     */
    private GuideAdapter mGuideAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void initView() {
        vpGuidePager = findViewById(R.id.vp_guide_pager);
        cvGuideIndicator = findViewById(R.id.cv_guide_indicator);
        tvStartNurse = findViewById(R.id.tv_start_nurse);
        setOnClickListener(R.id.tv_register, R.id.tv_login, R.id.tv_start_nurse);
    }

    @Override
    protected void initData() {
        mGuideAdapter = new GuideAdapter(getContext());
        vpGuidePager.setAdapter(mGuideAdapter);
        // mPageCallback is set by a field initializer, so it already exists here even though it is
        // declared further down.
        vpGuidePager.registerOnPageChangeCallback(mPageCallback);
        cvGuideIndicator.setViewPager(vpGuidePager);
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Register and start both open RegisterLoginActivity with its default screen; only login
        // passes LoginFragment.
        if (viewId == R.id.tv_register) {
            RegisterLoginActivity.start(getContext());
        } else if (viewId == R.id.tv_login) {
            RegisterLoginActivity.start(getContext(), LoginFragment.class);
        } else if (viewId == R.id.tv_start_nurse) {
            RegisterLoginActivity.start(getContext());
        }
    }

    @Override
    public boolean isStatusBarEnabled() {
        return super.isStatusBarEnabled();
    }

    @Override
    protected boolean isStatusBarDarkFont() {
        // Flips the base class's choice of status bar font colour for this screen.
        return !super.isStatusBarDarkFont();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback that initData registered.
        vpGuidePager.unregisterOnPageChangeCallback(mPageCallback);
    }

    private final ViewPager2.OnPageChangeCallback mPageCallback = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Any scroll offset while on the last page stops the pulse; visibility is left as it
            // is until scrolling settles.
            if (vpGuidePager.getCurrentItem() == mGuideAdapter.getCount() - 1 && positionOffsetPixels > 0) {
                tvStartNurse.clearAnimation();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager2.SCROLL_STATE_IDLE:
                    // Checked only when scrolling goes idle. For example, with 4 pages the button
                    // shows only when item 3 is current and is hidden (still taking space)
                    // otherwise.
                    boolean lastPage = vpGuidePager.getCurrentItem() == mGuideAdapter.getCount() - 1;
                    tvStartNurse.setVisibility(lastPage ? View.VISIBLE : View.INVISIBLE);
                    if (lastPage) {
                        // Scales from 1 to 1.1 around the centre (0.5 relative to self is the
                        // midpoint).
                        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.1f, 1f, 1.1f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // Each half cycle lasts 350 ms. With REVERSE and INFINITE repeat, the
                        // button grows and shrinks until clearAnimation stops it.
                        scaleAnim.setDuration(350);
                        scaleAnim.setRepeatMode(Animation.REVERSE);
                        scaleAnim.setRepeatCount(Animation.INFINITE);
                        tvStartNurse.startAnimation(scaleAnim);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
