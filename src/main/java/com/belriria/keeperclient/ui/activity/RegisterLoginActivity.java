/*
 * Hosts the register and login pages in a pager that cannot be swiped, with a two-entry menu list
 * that switches between them. Callers pass the fragment class to open, and that class is mapped to
 * a pager index. The index drives both the pager page and the menu highlight, and it is saved and
 * restored when the activity is recreated. Register must be index 0 and login index 1, in the same
 * order in both the menu items and the pager fragments.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.app.AppFragment;
import com.belriria.keeperclient.base.FragmentPagerAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.ui.adapter.RegisterLoginAdapter;
import com.belriria.keeperclient.ui.fragment.LoginFragment;
import com.belriria.keeperclient.ui.fragment.RegisterFragment;
import com.belriria.keeperclient.utils.CommonUtils;
import com.belriria.keeperclient.widget.NoScrollViewPager;
import com.hjq.bar.TitleBar;

/**
 * 登录注册
 **/
public final class RegisterLoginActivity extends AppActivity
        implements OnNavigationListener {
    private static final String INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass";
    private static final String INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex";

    /**
     * With no class given, the register page opens.
     */
    public static void start(Context context) {
        start(context, RegisterFragment.class);
    }

    public static void start(Context context, Class<? extends AppFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, RegisterLoginActivity.class);
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private TitleBar titleBar;
    private RecyclerView rvRegisterLogin;
    private NoScrollViewPager svpRegisterLogin;
    private RegisterLoginAdapter mRegisterLoginAdapter;
    private FragmentPagerAdapter<AppFragment<RegisterLoginActivity>> mPagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_login;
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        rvRegisterLogin = findViewById(R.id.rv_register_login);
        svpRegisterLogin = findViewById(R.id.svp_register_login);

        mRegisterLoginAdapter = new RegisterLoginAdapter(getContext());
        // Item order must match the fragment order added in initData, because menu positions are
        // used directly as pager indexes.
        mRegisterLoginAdapter.addItem(new MenuItemModel(R.string.register));
        mRegisterLoginAdapter.addItem(new MenuItemModel(R.string.login));
        mRegisterLoginAdapter.setOnNavigationListener(this);
        rvRegisterLogin.setAdapter(mRegisterLoginAdapter);
    }

    @Override
    protected void initData() {
        if (CommonUtils.hasLogin()) {
            // When already logged in, the title bar's left icon is removed.
            titleBar.setLeftIcon(null);
        }

        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mPagerAdapter.addFragment(RegisterFragment.newInstance());
        mPagerAdapter.addFragment(LoginFragment.newInstance());
        svpRegisterLogin.setAdapter(mPagerAdapter);

        // The first launch goes through onNewIntent, so it uses the same class-to-index lookup as
        // a later intent.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The requested fragment class, read from the intent extra, is turned into its position
        // among the pager's fragments.
        int index = mPagerAdapter.getFragmentIndex(
                getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS));
        switchFragment(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, svpRegisterLogin.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after initData, so the saved page replaces the page chosen from the intent.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX));
    }

    /**
     * 切换 Fragment
     */
    private void switchFragment(int index) {
        // -1 means no matching page, so nothing changes. Any other index outside 0 and 1 is also
        // ignored.
        if (index == -1) {
            return;
        }
        if (index == 0 || index == 1) {
            svpRegisterLogin.setCurrentItem(index);
            mRegisterLoginAdapter.setSelectedPosition(index);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int position) {
        // A menu tap only moves the pager. Returning true accepts the selection for positions 0
        // and 1.
        if (position == 0 || position == 1) {
            svpRegisterLogin.setCurrentItem(position);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 进行 Activity 动画的切换
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapters and the listener are detached so the views no longer reference them or this
        // activity.
        rvRegisterLogin.setAdapter(null);
        svpRegisterLogin.setAdapter(null);
        mRegisterLoginAdapter.setOnNavigationListener(null);
    }
}
