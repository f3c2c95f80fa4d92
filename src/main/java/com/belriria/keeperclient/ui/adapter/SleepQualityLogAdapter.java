/*
 * Shows sleep logs grouped by month: each row sets a month title and fills an inner RecyclerView
 * with that month's day entries through a fresh SleepQualityLogChildAdapter. The outer adapter
 * keeps the same selection and navigation-listener click handling as the other adapters here, but
 * the month rows do not read mSelectedPosition when binding.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.QuerySleepLogModel;

public final class SleepQualityLogAdapter extends AppAdapter<QuerySleepLogModel> implements BaseAdapter.OnItemClickListener {

    private OnNavigationListener mNavigationListener;

    private int mSelectedPosition = 0;

    public SleepQualityLogAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }
    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitleViewHolder();
    }

    @Override
    public int getItemCount() {
        // A null data list counts as empty, so the list shows no rows instead of failing on
        // size().
        return getData() != null ? getData().size():0;
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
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
        // Same early return as the other adapters: clicking the current month row calls neither
        // the listener nor the redraw.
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
        // Ids are just positions, so an item keeps no identity of its own when rows are inserted
        // or removed above it.
        return position;
    }

    private final class TitleViewHolder extends AppAdapter<?>.ViewHolder {

        private final AppCompatTextView mTvMonthTitle;
        private final RecyclerView mRcyQuerySleepLogChild;
        private TitleViewHolder() {
            super(R.layout.item_sleep_quality_log_month);
            mTvMonthTitle = findViewById(R.id.tv_month_title);
            mRcyQuerySleepLogChild = findViewById(R.id.rcy_query_sleep_log);
        }
        @Override
        public void onBindView(final int position) {
            QuerySleepLogModel item = getItem(position);
            mTvMonthTitle.setText(item.getMonthTitle());
            // A new child adapter is built on every bind, so day-level selection in the inner list
            // does not survive the row being rebound or recycled.
            SleepQualityLogChildAdapter sleepQualityLogChildAdapter = new SleepQualityLogChildAdapter(getContext());
            mRcyQuerySleepLogChild.setAdapter(sleepQualityLogChildAdapter);
            sleepQualityLogChildAdapter.setData(item.getChildModelList());
        }
    }
}
