/*
 * Home screen that hosts three pages (nurse, video call, mine) in a pager driven by a bottom
 * navigation list. start() puts the wanted page's fragment class in the intent, and initData
 * builds the pager before routing the launch intent through onNewIntent, which turns that class
 * into a page index for switchFragment. Every navigation tap requires login; without it the login
 * screen opens and this activity closes. initView may show a notification-permission prompt, gated
 * by a saved MMKV flag, and back must be pressed twice before the task moves to the background and
 * all activities are finished.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.app.AppFragment;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.base.FragmentPagerAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.ui.adapter.NavigationAdapter;
import com.belriria.keeperclient.ui.fragment.LoginFragment;
import com.belriria.keeperclient.ui.fragment.MineFragment;
import com.belriria.keeperclient.ui.fragment.NurseFragment;
import com.belriria.keeperclient.ui.fragment.VideoCallFragment;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.utils.DoubleClickHelper;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.belriria.keeperclient.utils.SystemUtils;
import com.belriria.keeperclient.widget.NoScrollViewPager;
import com.gyf.immersionbar.ImmersionBar;

/*
 *    desc   : 首页界面
 */
public final class MainActivity extends AppActivity
        implements OnNavigationListener {

    /**
     * Intent extra holding the fragment Class to show; onNewIntent reads it back.
     */
    private static final String INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass";
    /**
     * Bundle key for the current pager index, kept across recreation.
     */
    private static final String INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex";

    /**
     * 默认选中状态
     */
    private boolean isSelected = true;

    /**
     * Opens on the nurse page when no page is given.
     */
    public static void start(Context context) {
        start(context, NurseFragment.class);
    }

    public static void start(Context context, Class<? extends AppFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        // Android needs FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context; an
        // Activity context reuses its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private NoScrollViewPager svpMainPager;
    private RecyclerView rvMainNavigation;

    private FragmentPagerAdapter<AppFragment<MainActivity>> mPagerAdapter;
    private NavigationAdapter mNavigationAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        svpMainPager = findViewById(R.id.svp_main_pager);
        rvMainNavigation = findViewById(R.id.rv_main_navigation);

        mNavigationAdapter = new NavigationAdapter(getContext());
        // The item order must match the fragment order in initData, because a navigation position
        // is used directly as a pager index.
        mNavigationAdapter.addItem(new MenuItemModel(R.string.main_nav_nurse, R.drawable.main_nurse_selector));
        mNavigationAdapter.addItem(new MenuItemModel(R.string.main_nav_video, R.drawable.main_video_selector));
        mNavigationAdapter.addItem(new MenuItemModel(R.string.main_nav_me, R.drawable.main_mine_selector));
        mNavigationAdapter.setOnNavigationListener(this);
        rvMainNavigation.setAdapter(mNavigationAdapter);


        // The prompt shows only while the saved flag is false and notifications are off; only the
        // tick toggle below writes the flag, so cancelling or opening settings lets it show again
        // on a later launch.
        if (!MMKVUtils.get().getBoolean("DialogPermissions", false)) {
            boolean isOpen = SystemUtils.isNotificationEnabled(getContext());
            LogUtils.info("通知权限是否开启: " + isOpen);
            if (!isOpen) {
                new BaseDialog.Builder<>(getContext())
                        .setContentView(R.layout.dialog_permissions)
                        .setAnimStyle(R.style.ScaleAnimStyle)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setOnClickListener(R.id.tv_tick_warm, (d, v) -> {

                            // 保存选中状态
                            MMKVUtils.get().setBoolean("DialogPermissions", isSelected);
                            // isSelected holds the state the tap switches to: the first tap saves
                            // true and shows the checked icon, the next saves false and shows the
                            // unchecked one, and it is flipped after each tap; the cast requires
                            // tv_tick_warm to be an AppCompatTextView.
                            AppCompatTextView appCompatTextView = (AppCompatTextView) v;

                            // 设置勾选图标
                            Drawable drawable = ContextCompat.getDrawable(
                                    getContext(), isSelected ? R.mipmap.ic_tick_checked_on : R.mipmap.ic_tick_checked_off);
                            // setCompoundDrawables draws nothing without bounds, so the drawable's
                            // minimum size is used.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            appCompatTextView.setCompoundDrawables(drawable, null, null, null);

                            //更改默认选中状态
                            isSelected = !isSelected;
                        })
                        .setOnClickListener(R.id.tv_now_open, (d, v) -> {
                            SystemPermissionSettingActivity.start(getContext());
                            d.dismiss();
                        })
                        .setOnClickListener(R.id.tv_cancel, (d, v) -> {
                            d.dismiss();
                        })
                        .show();
            }
        }
    }

    @Override
    protected void initData() {
        // The order added here (0 nurse, 1 video, 2 mine) defines the indices that switchFragment
        // and the navigation list rely on.
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mPagerAdapter.addFragment(NurseFragment.newInstance());
        mPagerAdapter.addFragment(VideoCallFragment.newInstance());
        mPagerAdapter.addFragment(MineFragment.newInstance());
        svpMainPager.setAdapter(mPagerAdapter);

        // Handles the launch intent the same way as later intents; it must follow setAdapter
        // because the index lookup uses mPagerAdapter.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switchFragment(mPagerAdapter.getFragmentIndex(getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS)));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the index lets onRestoreInstanceState go back to the same page after recreation.
        outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, svpMainPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt yields 0 when the key is absent, which selects the nurse page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX));
    }

    /**
     * 切换 Fragment
     */
    private void switchFragment(int index) {
        if (index == -1) {
            return;
        }
        // Each valid case moves the pager and highlights the matching navigation item together so
        // both stay in step; -1 and any value outside 0 to 2 change nothing.
        switch (index) {
            case 0:
                svpMainPager.setCurrentItem(index);
                mNavigationAdapter.setSelectedPosition(index);
                break;
            case 1:
                svpMainPager.setCurrentItem(index);
                mNavigationAdapter.setSelectedPosition(index);
                break;
            case 2:
                svpMainPager.setCurrentItem(index);
                mNavigationAdapter.setSelectedPosition(index);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position) {
        switch (position) {
            case 0:
            case 1:
            case 2:
                // Without login, the tap opens the login screen and finishes this activity instead
                // of switching pages.
                if (!CommonUtils.hasLogin2()) {
                    RegisterLoginActivity.start(getContext(), LoginFragment.class);
                    finish();
                    return true;
                }

                svpMainPager.setCurrentItem(position);
                return true;
            default:
                // Positions beyond the three items are reported as not handled.
                return false;
        }
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                // 指定导航栏背景颜色
                .navigationBarColor(R.color.white);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the exit hint; a second press that DoubleClickHelper counts
        // as a double click goes on to exit.
        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.main_exit_hint);
            return;
        }

        // 将任务栈移到后台
        moveTaskToBack(false);
        // Activities are finished 300 ms after the task moves back, so they close while it is
        // already out of view.
        postDelayed(() -> {
            // 销毁掉所有的界面
            ActivityManager.getInstance().finishAllActivities();
        }, 300);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching both adapters and clearing the navigation listener drops the references that
        // point back to this activity once it is destroyed.
        svpMainPager.setAdapter(null);
        rvMainNavigation.setAdapter(null);
        mNavigationAdapter.setOnNavigationListener(null);
    }
}
