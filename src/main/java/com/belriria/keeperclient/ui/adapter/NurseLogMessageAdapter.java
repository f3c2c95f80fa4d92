/*
 * Shows menu items as a single row of navigation tabs and keeps track of one selected tab. The
 * adapter registers itself as the base adapter's item click handler. A tap on a different tab is
 * offered to the navigation listener, which may refuse it. Any accepted change rebinds every row,
 * so only the tab at mSelectedPosition gets the highlight color, bold type and a selected divider.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;

/**
 * 消息列表的导航适配器
 */
public final class NurseLogMessageAdapter extends AppAdapter<MenuItemModel> implements BaseAdapter.OnItemClickListener {
    private OnNavigationListener mNavigationListener;
    // 选中位置
    private int mSelectedPosition = 0;

    public NurseLogMessageAdapter(@NonNull Context context) {
        super(context);
        // Registering itself sends taps to onItemClick below; otherwise the selection could change
        // only through setSelectedPosition.
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public NurseLogMessageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(@NonNull Context context) {
        // One column per item, so all current items share a single row; the span count is read
        // only when this manager is built, and an empty list gives one column.
        return new GridLayoutManager(context, Math.max(1, getCount()), RecyclerView.VERTICAL, false);
    }

    /**
     * 获取选中位置
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int selectedPosition) {
        // 刷新数据
        mSelectedPosition = selectedPosition;
        // Commits the new position without asking the navigation listener; the full rebind removes
        // the old highlight and draws the new one.
        notifyDataSetChanged();
    }

    /**
     * 设置导航条目选中监听
     */
    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }

    /**
     * {@link OnItemClickListener}
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Tapping the tab that is already selected does nothing, so the listener is never asked
        // about it.
        if (mSelectedPosition == position) {
            return;
        }
        if (mNavigationListener == null) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        // The listener decides: true commits the move and rebinds, false keeps the old tab
        // highlighted and skips the rebind.
        if (mNavigationListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
        private final AppCompatTextView tvNurseLogMessageTitle;
        private final View titleDivider;

        private ViewHolder() {
            super(R.layout.item_nurse_log_message_navigation);
            tvNurseLogMessageTitle = findViewById(R.id.tv_nurse_log_message_title);
            titleDivider = findViewById(R.id.title_divider);
        }

        @Override
        public void onBindView(int position) {
            MenuItemModel item = getItem(position);
            tvNurseLogMessageTitle.setText(item.getText());
            // Every visual cue compares against mSelectedPosition at bind time, so a selection
            // change needs notifyDataSetChanged to redraw both the old and the new tab.
            tvNurseLogMessageTitle.setSelected(mSelectedPosition == position);
            tvNurseLogMessageTitle.setTextColor(mSelectedPosition == position ? getColor(R.color.brand_cyan) : getColor(R.color.gray_46));
            tvNurseLogMessageTitle.setTypeface(Typeface.defaultFromStyle(mSelectedPosition == position ? Typeface.BOLD : Typeface.NORMAL));
            titleDivider.setSelected(mSelectedPosition == position);
        }
    }
}
