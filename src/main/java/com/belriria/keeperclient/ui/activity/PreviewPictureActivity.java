/*
 * Full-screen pager for one or more images given as strings. The static start overloads turn their
 * input into an ArrayList extra plus a start index; initData reads them back, wraps a
 * PreviewPictureAdapter in a RecyclerPagerAdapter and chooses an indicator by image count. Fewer
 * than 10 images get dots bound directly to the pager; 10 or more get a numeric "n/total" label
 * driven by onPageSelected. A single image gets no indicator and stays on page 0. Tapping any
 * image closes the screen.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.base.RecyclerPagerAdapter;
import com.belriria.keeperclient.ui.adapter.PreviewPictureAdapter;
import com.belriria.keeperclient.widget.PhotoViewPager;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * ui.activity：全屏预览图片的界面
 */
public final class PreviewPictureActivity extends AppActivity implements ViewPager.OnPageChangeListener,
        BaseAdapter.OnItemClickListener {

    /**
     * These keys must match between start and initData, or the list arrives missing and the screen
     * closes at once.
     */
    private static final String INTENT_KEY_IN_IMAGE_LIST = "imageList";
    private static final String INTENT_KEY_IN_IMAGE_INDEX = "imageIndex";

    /**
     * A single image is wrapped in a one-element list, so it uses the same path as the list
     * overloads.
     */
    public static void start(Context context, String image) {
        List<String> list = new ArrayList<>(1);
        list.add(image);
        start(context, list);
    }

    public static void start(Context context, List<String> array) {
        start(context, array, 0);
    }

    public static void start(Context context, List<String> array, int index) {
        // For a null or empty list nothing is started.
        if (array == null || array.isEmpty()) {
            return;
        }

        Intent intent = new Intent(context, PreviewPictureActivity.class);
        // A list over 2000 entries is cut down to the entry at index: 2500 paths with index 7
        // become a list holding only path 7. The index extra is still sent unchanged, but initData
        // ignores it once the list has a single entry.
        if (array.size() > 2000) {
            array = Collections.singletonList(array.get(index));
        }
        // The extra is stored as an ArrayList, so other list types, such as the singleton list
        // above, are copied into a new ArrayList first.
        if (array instanceof ArrayList) {
            intent.putExtra(INTENT_KEY_IN_IMAGE_LIST, (ArrayList<String>) array);
        } else {
            intent.putExtra(INTENT_KEY_IN_IMAGE_LIST, new ArrayList<>(array));
        }
        intent.putExtra(INTENT_KEY_IN_IMAGE_INDEX, index);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private PhotoViewPager vpImagePreviewPager;
    private CircleIndicator ciImagePreviewIndicator;
    private AppCompatTextView tvImagePreviewIndicator;

    private PreviewPictureAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_picture;
    }

    @Override
    protected void initView() {
        vpImagePreviewPager = findViewById(R.id.vp_image_preview_pager);
        ciImagePreviewIndicator = findViewById(R.id.ci_image_preview_indicator);
        tvImagePreviewIndicator = findViewById(R.id.tv_image_preview_indicator);
    }

    @Override
    protected void initData() {
        // A missing or empty list closes the screen before the adapter is built, so the other
        // methods can rely on mAdapter being set.
        ArrayList<String> array = getStringArrayList(INTENT_KEY_IN_IMAGE_LIST);
        if (array == null || array.isEmpty()) {
            finish();
            return;
        }

        mAdapter = new PreviewPictureAdapter(getContext());
        mAdapter.setData(array);
        mAdapter.setOnItemClickListener(this);
        vpImagePreviewPager.setAdapter(new RecyclerPagerAdapter(mAdapter));
        if (array.size() != 1) {
            // 如果图片数量少于10个就显示圆点指示器
            if (array.size() < 10) {
                ciImagePreviewIndicator.setVisibility(View.VISIBLE);
                ciImagePreviewIndicator.setViewPager(vpImagePreviewPager);
            } else {
                // 如果是大于等于10个图片就显示数字指示器
                tvImagePreviewIndicator.setVisibility(View.VISIBLE);
                // Only the numeric label needs page callbacks; the dot indicator follows the pager
                // through setViewPager.
                vpImagePreviewPager.addOnPageChangeListener(this);
            }

            int index = getInt(INTENT_KEY_IN_IMAGE_INDEX);
            // An index at or past the end is ignored and the pager stays on page 0. Calling
            // onPageSelected directly fills the label even for index 0, where no page change
            // happens, e.g. 15 images at index 0 show 1/15.
            if (index < array.size()) {
                vpImagePreviewPager.setCurrentItem(index);
                onPageSelected(index);
            }
        }
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                // 隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    public boolean isStatusBarDarkFont() {
        // The status-bar text is always light here, whatever the base class would choose.
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions are 0-based, so the label adds 1: position 4 with 12 images reads 5/12.
        tvImagePreviewIndicator.setText((position + 1) + "/" + mAdapter.getCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除 ViewPage 监听器
        vpImagePreviewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // 如果当前没有被销毁就关闭这个页面
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }
}
