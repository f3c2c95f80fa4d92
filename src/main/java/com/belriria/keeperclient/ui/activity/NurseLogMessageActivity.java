package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.FragmentPagerAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.ui.adapter.NurseLogMessageAdapter;
import com.belriria.keeperclient.ui.fragment.NurseLogMessageFragment;

/**
 *    desc   : 护理日志消息：全部、日常提示、重要预警、系统提示四页
 *
 * The tab row and the pager move together: a tap on a tab turns the page, and a swipe moves
 * the tab highlight.
 */
public final class NurseLogMessageActivity extends AppActivity
        implements OnNavigationListener, ViewPager.OnPageChangeListener {

    /**
     * Message type each page asks for, in tab order: "" lists every type.
     */
    private static final String[] MESSAGE_TYPES = {"", "push_notice", "danger_notice", "system_notice"};
    /**
     * Must have as many entries as MESSAGE_TYPES, in the same order. Page i shows type i under
     * title i.
     */
    private static final int[] MESSAGE_TITLES = {R.string.nurse_msg_all, R.string.nurse_msg_push_notice,
            R.string.nurse_msg_danger_notice, R.string.nurse_msg_system_notice};

    private RecyclerView mRvNavigation;
    private ViewPager mVpMessage;
    private NurseLogMessageAdapter mNavigationAdapter;
    private FragmentPagerAdapter<NurseLogMessageFragment> mPagerAdapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, NurseLogMessageActivity.class);
        // A context that is not an activity has no task to join.
        if (!(context instanceof Activity)) {
            // Without NEW_TASK, starting from a non-activity context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nurse_log_message;
    }

    @Override
    protected void initView() {
        mRvNavigation = findViewById(R.id.rv_nurse_log_message_navigation);
        mVpMessage = findViewById(R.id.vp_nurse_log_message);

        // Items go in before the adapter is set: its grid takes one column per item when it is
        // attached.
        mNavigationAdapter = new NurseLogMessageAdapter(getContext());
        // One tab per title, in page order.
        for (int title : MESSAGE_TITLES) {
            mNavigationAdapter.addItem(new MenuItemModel(title));
        }
        mNavigationAdapter.setOnNavigationListener(this);
        mRvNavigation.setAdapter(mNavigationAdapter);
    }

    @Override
    protected void initData() {
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        for (String type : MESSAGE_TYPES) {
            mPagerAdapter.addFragment(NurseLogMessageFragment.newInstance(type));
        }
        // The pages must be added before the adapter is set on the pager.
        mVpMessage.setAdapter(mPagerAdapter);
        // Every page loads once and keeps its list while the others are shown.
        mVpMessage.setOffscreenPageLimit(MESSAGE_TYPES.length - 1);
        mVpMessage.addOnPageChangeListener(this);
    }

    /**
     * {@link OnNavigationListener}: a tapped tab turns the pager to its page.
     */
    @Override
    public boolean onNavigationItemSelected(int position) {
        // Positions outside the four pages are refused and leave the page unchanged.
        if (position < 0 || position >= MESSAGE_TYPES.length) {
            return false;
        }
        // A change of page fires onPageSelected, which moves the tab highlight.
        mVpMessage.setCurrentItem(position);
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A swipe (or a tab tap) landed on a page: highlight its tab.
     */
    @Override
    public void onPageSelected(int position) {
        // Applies only a real change, so a tab that is already highlighted is not set again.
        if (mNavigationAdapter.getSelectedPosition() != position) {
            mNavigationAdapter.setSelectedPosition(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        // Null when the activity ends before initView has run.
        if (mVpMessage != null) {
            // The pager keeps no reference to this activity after it is destroyed.
            mVpMessage.removeOnPageChangeListener(this);
        }
        super.onDestroy();
    }
}
