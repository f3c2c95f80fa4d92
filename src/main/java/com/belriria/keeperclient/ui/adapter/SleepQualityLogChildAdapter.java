/*
 * Draws one cell per night in a seven-column grid, showing the day label, the formatted sleep
 * length, and a bar whose colours and height encode how long the sleep lasted. Each bind converts
 * the stored seconds to hours and picks one of four bands, resetting both backgrounds and the bar
 * height so a recycled cell never keeps another night's look. The last cell can swap its day label
 * for a fixed text when its item is checked. Click handling mirrors the other adapters: selection
 * starts at 0 and a navigation listener may veto a change.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.QuerySleepLogModel;
import com.belriria.keeperclient.utils.DateUtils;
import com.belriria.keeperclient.utils.LogUtils;

import me.jessyan.autosize.utils.AutoSizeUtils;

public final class SleepQualityLogChildAdapter extends AppAdapter<QuerySleepLogModel.QuerySleepLogChildModel> implements BaseAdapter.OnItemClickListener {

    private OnNavigationListener mNavigationListener;

    private int mSelectedPosition = 0;

    public SleepQualityLogChildAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }
    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContentViewHolder();
    }

    @Override
    public int getItemCount() {
        // Null data is treated as zero cells.
        return getData() != null ? getData().size():0;
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new GridLayoutManager(context, 7);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (mSelectedPosition == position) {
            return;
        }
        if (mNavigationListener == null) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        // 跳转选项
        if (mNavigationListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ContentViewHolder extends AppAdapter<?>.ViewHolder {

        private final AppCompatTextView mTvDay;
        private final LinearLayoutCompat mLlSleepQualityLog;
        private final AppCompatTextView mTvTime;

        private ContentViewHolder() {
            super(R.layout.item_sleep_quality_log_child);
            mTvDay = findViewById(R.id.tv_day);
            mLlSleepQualityLog = findViewById(R.id.ll_sleep_quality_log);
            mTvTime = findViewById(R.id.tv_time);
        }
        @Override
        public void onBindView(final int position) {
            QuerySleepLogModel.QuerySleepLogChildModel item = getItem(position);
            // True only for the final cell, e.g. position 6 of 7 items; there isChecked decides
            // between the fixed label and the day text.
            if (getItemCount() == position + 1) {
                mTvDay.setText(item.isChecked()? "最近一晚":item.getDay());
            } else {
                mTvDay.setText(item.getDay());
            }
            int longSleepTime = item.getLongSleepTime();
            mTvTime.setText(DateUtils.convertHourTime(longSleepTime));
            // Float division turns seconds into hours, e.g. 27000 s gives 7.5; integer division
            // would drop the fraction that the 6.5 threshold depends on.
            float hour = ((float) longSleepTime) /3600;

            LogUtils.info("longSleepTime: " + hour);

            // The cast requires mTvTime to sit in a LinearLayoutCompat; width is reset to
            // MATCH_PARENT on each bind while only the height varies by band.
            LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) mTvTime.getLayoutParams();
            layoutParams.width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;

            // Bands, checked in order: above 9 h is blue at 24 dp; above 6.5 up to 9 is cyan at 18
            // dp (exactly 9.0 lands here); below 6 is red at 8 dp; 6 to 6.5 inclusive falls to the
            // orange-red else branch at 12 dp, e.g. 22500 s = 6.25 h.
            if (hour > 9F) {
                mLlSleepQualityLog.setBackgroundResource(R.drawable.radius_3_light_blue_shape);
                mTvTime.setBackgroundResource(R.drawable.radius_3_blue_shape);
                layoutParams.height = AutoSizeUtils.dp2px(getContext() ,24F); // 24dp
            } else if (hour > 6.5D) {
                mLlSleepQualityLog.setBackgroundResource(R.drawable.radius_3_cyan_shape);
                mTvTime.setBackgroundResource(R.drawable.radius_3_brand_cyan_shape);
                layoutParams.height = AutoSizeUtils.dp2px(getContext() ,18F); // 18dp
            } else if (hour < 6F) {
                mLlSleepQualityLog.setBackgroundResource(R.drawable.radius_3_light_red_shape);
                mTvTime.setBackgroundResource(R.drawable.radius_3_deep_red_shape);
                layoutParams.height = AutoSizeUtils.dp2px(getContext() ,8F); // 8dp
            } else {
                mLlSleepQualityLog.setBackgroundResource(R.drawable.radius_3_light_orange_red_shape);
                mTvTime.setBackgroundResource(R.drawable.radius_3_orange_red_shape);
                layoutParams.height = AutoSizeUtils.dp2px(getContext() ,12F); // 12dp
            }
            // Re-applying the params makes the height chosen above take effect on this cell.
            mTvTime.setLayoutParams(layoutParams);
        }
    }
}
