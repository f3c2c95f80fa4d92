/*
 * Lays out timetable log rows, each showing a time label beside two coloured cells whose
 * background and icon come from the row's day and daily status keys. The same five keys map to the
 * same colour and icon pair in both cells. Any other value, null included, paints the cell white.
 * The adapter listens to its own item clicks and lets an optional OnNavigationListener approve a
 * change before mSelectedPosition updates and all rows rebind.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.TimetableLogModel;

public final class TimetableLogAdapter extends AppAdapter<TimetableLogModel>
        implements BaseAdapter.OnItemClickListener {

    /**
     * Starts at 0. setSelectedPosition stores any value and rebinds without a range check.
     */
    private int mSelectedPosition = 0;
    private OnNavigationListener mNavigationListener;

    public TimetableLogAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    @Override
    public TimetableLogAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // The span equals the item count, so every item sits in one row as its own column. It is
        // clamped to 1 because GridLayoutManager rejects the zero span an empty list would give.
        return new GridLayoutManager(context, Math.max(1, getCount()), RecyclerView.VERTICAL, false);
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

        // Returns early for the already selected index. With no listener any other tap is taken.
        // Otherwise a false from onNavigationItemSelected keeps the old index: 1 stays selected
        // when a tap on 3 is refused. notifyDataSetChanged rebinds every row, not just the two
        // that changed.
        if (mSelectedPosition == position) {
            return;
        }

        if (mNavigationListener == null) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            return;
        }

        if (mNavigationListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final LinearLayoutCompat llDayTime;
        private final AppCompatImageView ivDayTime;
        private final LinearLayoutCompat llDailyTime;
        private final AppCompatImageView ivDailyTime;
        private final View topDivide;
        private final AppCompatTextView tvTime;


        /**
         * Looks up each child view once here, so onBindView only sets values on recycled holders.
         */
        private ViewHolder() {
            super(R.layout.item_time_table_log);
            llDayTime = findViewById(R.id.ll_day_time);
            ivDayTime = findViewById(R.id.iv_day_time);
            llDailyTime = findViewById(R.id.ll_daily_time);
            ivDailyTime = findViewById(R.id.iv_daily_time);
            topDivide = findViewById(R.id.top_divide);
            tvTime = findViewById(R.id.tv_time);
        }

        @Override
        public void onBindView(int position) {

            TimetableLogModel item = getItem(position);
            // Every branch sets both the background and the image, so a recycled holder never
            // keeps the previous row's status look. For example, a holder that last showed
            // rest_sleep and is bound to a row whose day is leave_room ends up with time_able_bg1
            // and the leave-room icon.
            String day = item.getDay();
            if (TextUtils.equals("rest_sleep", day)) { // 休息
                llDayTime.setBackgroundResource(R.color.brand_cyan);
                ivDayTime.setImageResource(R.mipmap.ic_time_rest);
            } else if (TextUtils.equals("leave_activity", day)) { // 起床离床
                llDayTime.setBackgroundResource(R.color.brand_yellow);
                ivDayTime.setImageResource(R.mipmap.ic_time_night_leave_bed);
            } else if (TextUtils.equals("leave_room", day)) { // 出房间
                llDayTime.setBackgroundResource(R.color.time_able_bg1);
                ivDayTime.setImageResource(R.mipmap.ic_time_leave_room);
            } else if (TextUtils.equals("semireclining_rest", day)) { // 半卧位休息
                llDayTime.setBackgroundResource(R.color.time_able_bg2);
                ivDayTime.setImageResource(R.mipmap.ic_time_half_lie);
            } else if (TextUtils.equals("night_leave_bed", day)) { // 起夜离床
                llDayTime.setBackgroundResource(R.color.time_able_bg3);
                ivDayTime.setImageResource(R.mipmap.ic_time_leave_bed);
            } else {
                llDayTime.setBackgroundResource(R.color.white);
                ivDayTime.setImageResource(R.color.white);
            }

            // Uses the same key table as the day cell, applied to the daily column. A change to
            // one chain has to be copied to the other to keep both columns consistent.
            String daily = item.getDaily();
            if (TextUtils.equals("rest_sleep", daily)) {
                llDailyTime.setBackgroundResource(R.color.brand_cyan);
                ivDailyTime.setImageResource(R.mipmap.ic_time_rest);
            } else if (TextUtils.equals("leave_activity", daily)) {
                llDailyTime.setBackgroundResource(R.color.brand_yellow);
                ivDailyTime.setImageResource(R.mipmap.ic_time_night_leave_bed);
            } else if (TextUtils.equals("leave_room", daily)) {
                llDailyTime.setBackgroundResource(R.color.time_able_bg1);
                ivDailyTime.setImageResource(R.mipmap.ic_time_leave_room);
            } else if (TextUtils.equals("semireclining_rest", daily)) {
                llDailyTime.setBackgroundResource(R.color.time_able_bg2);
                ivDailyTime.setImageResource(R.mipmap.ic_time_half_lie);
            } else if (TextUtils.equals("night_leave_bed", daily)) {
                llDailyTime.setBackgroundResource(R.color.time_able_bg3);
                ivDailyTime.setImageResource(R.mipmap.ic_time_leave_bed);
            } else {
                llDailyTime.setBackgroundResource(R.color.white);
                ivDailyTime.setImageResource(R.color.white);
            }


            tvTime.setText(item.getTime());
        }
    }
}
