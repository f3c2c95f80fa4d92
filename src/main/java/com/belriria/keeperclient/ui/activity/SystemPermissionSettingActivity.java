/*
 * Shows one screen for checking three system permissions (self-start, notifications, power
 * saving): a RecyclerView menu of three items and a non-swiping pager of three fragments, kept in
 * the same order so a menu position equals a page index. Menu taps reach onNavigationItemSelected,
 * which moves only the pager. The first launch, later intents and state restores all go through
 * switchFragment, which moves both the pager and the menu highlight. The pager adapter built in
 * initData must exist before onNewIntent runs, because the requested fragment class is resolved
 * through it. Choosing a phone brand posts its code on the default EventBus.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.app.AppFragment;
import com.belriria.keeperclient.base.FragmentPagerAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.http.api.MessageBusModel;
import com.belriria.keeperclient.ui.adapter.SystemPermissionSettingAdapter;
import com.belriria.keeperclient.ui.fragment.SystemNotifyFragment;
import com.belriria.keeperclient.ui.fragment.SystemPowerSaveFragment;
import com.belriria.keeperclient.ui.fragment.SystemSelfStartFragment;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.SystemUtils;
import com.belriria.keeperclient.widget.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;

public final class SystemPermissionSettingActivity extends AppActivity implements OnNavigationListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_system_permission_setting;
    }

    private static final String INTENT_KEY_IN_FRAGMENT_INDEX = "fragmentIndex";
    private static final String INTENT_KEY_IN_FRAGMENT_CLASS = "fragmentClass";
    private AppCompatTextView mTvPhoneBrand;
    private RecyclerView mRvSystemPermission;
    private NoScrollViewPager mSvpSystemPermission;
    private AppCompatTextView mTvSelfStart;
    private AppCompatTextView mTvNotify;
    private AppCompatTextView mTvPowerSave;
    private SystemPermissionSettingAdapter mSystemPermissionSettingAdapter;
    private FragmentPagerAdapter<AppFragment<SystemPermissionSettingActivity>> mPagerAdapter;
    /**
     * Brand code last returned by PhoneBrandActivity; starts at 100, the same value used when the
     * result lacks a brandCode extra.
     */
    private int brandCode = 100;

    public static void start(Context context) {
        // Opens on the self-start page when no fragment class is given.
        start(context, SystemSelfStartFragment.class);
    }

    public static void start(Context context, Class<? extends AppFragment<?>> fragmentClass) {
        Intent intent = new Intent(context, SystemPermissionSettingActivity.class);
        // The class travels as a Serializable extra and is later matched against the pager's
        // fragments in onNewIntent.
        intent.putExtra(INTENT_KEY_IN_FRAGMENT_CLASS, fragmentClass);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK or Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        mTvPhoneBrand = findViewById(R.id.tv_phone_brand);
        mRvSystemPermission = findViewById(R.id.rv_system_permission);
        mSvpSystemPermission = findViewById(R.id.svp_system_permission);
        mTvSelfStart = findViewById(R.id.tv_self_start);
        mTvNotify = findViewById(R.id.tv_notify);
        mTvPowerSave = findViewById(R.id.tv_power_save);

        mSystemPermissionSettingAdapter = new SystemPermissionSettingAdapter(getContext());
        // Menu order must match the pager order in initData: position 0 self-start, 1 notify, 2
        // power save.
        mSystemPermissionSettingAdapter.addItem(new MenuItemModel(R.string.self_start));
        mSystemPermissionSettingAdapter.addItem(new MenuItemModel(R.string.notify));
        mSystemPermissionSettingAdapter.addItem(new MenuItemModel(R.string.power_save));
        mSystemPermissionSettingAdapter.setOnNavigationListener(this);
        mRvSystemPermission.setAdapter(mSystemPermissionSettingAdapter);

        setOnClickListener(mTvPhoneBrand);
    }

    @Override
    protected void initData() {
        LogUtils.info("自启动权限是否开启: " + SystemUtils.isAutoStartEnabled(getContext()));
        boolean isEnableNotify = SystemUtils.isNotificationEnabled(getContext());
        LogUtils.info("通知权限是否开启: " + isEnableNotify);
        // The self-start and power-save labels get fixed text; only the notification label follows
        // the check above.
        mTvSelfStart.setText("未开启");
        mTvNotify.setText(isEnableNotify ? "已开启" : "未开启");
        mTvPowerSave.setText("未开启");

        mPagerAdapter = new FragmentPagerAdapter<>(this);
        mPagerAdapter.addFragment(SystemSelfStartFragment.newInstance());
        mPagerAdapter.addFragment(SystemNotifyFragment.newInstance());
        mPagerAdapter.addFragment(SystemPowerSaveFragment.newInstance());
        mSvpSystemPermission.setAdapter(mPagerAdapter);
        // Posts a MessageBusModel carrying 0 on the default EventBus before any brand has been
        // chosen.
        EventBus.getDefault().post(new MessageBusModel(0));

        // Applies the launch intent only here, after mPagerAdapter exists, because onNewIntent
        // resolves the requested fragment class through it.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Looks up the page index for the fragment class extra; an index that switchFragment does
        // not accept leaves the page unchanged.
        switchFragment(mPagerAdapter.getFragmentIndex((Class) getSerializable(INTENT_KEY_IN_FRAGMENT_CLASS)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_KEY_IN_FRAGMENT_INDEX, mSvpSystemPermission.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring goes through switchFragment so the menu highlight follows the pager; getInt
        // yields 0 if the key is missing, which selects the first page.
        switchFragment(savedInstanceState.getInt(INTENT_KEY_IN_FRAGMENT_INDEX));
    }

    private void switchFragment(int fragmentIndex) {
        // Accepts only 0 to 2, the three pages; -1 and any other value return without touching the
        // pager or the menu.
        switch (fragmentIndex) {
            case -1:
                return;
            case 0:
            case 1:
            case 2:
                mSvpSystemPermission.setCurrentItem(fragmentIndex);
                // Keeps the menu highlight in step with the page just shown.
                mSystemPermissionSettingAdapter.setSelectedPosition(fragmentIndex);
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
                // Returns true only for the three known positions, telling the caller the tap was
                // handled.
                mSvpSystemPermission.setCurrentItem(position);
                return true;
            default:
                return false;
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        if (view == mTvPhoneBrand) {
            startActivityForResult(PhoneBrandActivity.class, (resultCode, data) -> {
                // Ignores the result unless PhoneBrandActivity returned code 200 with data, so any
                // other result keeps the current brand and label.
                if (resultCode != 200 || data == null) {
                    return;
                }
                String brandName = data.getStringExtra("brandName");
                brandCode = data.getIntExtra("brandCode", 100);
                mTvPhoneBrand.setText(brandName + ">>");
                // Broadcasts the chosen brand code so EventBus subscribers can react to the new
                // brand.
                EventBus.getDefault().post(new MessageBusModel(brandCode));
            });
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapters and the navigation listener so the views and the adapter no longer
        // hold references back to this activity.
        mRvSystemPermission.setAdapter(null);
        mSvpSystemPermission.setAdapter(null);
        mSystemPermissionSettingAdapter.setOnNavigationListener(null);
    }
}
