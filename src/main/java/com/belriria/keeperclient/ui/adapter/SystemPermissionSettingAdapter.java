/*
 * Shows menu items as a single row of titles with one highlighted entry, drawn cyan and bold with
 * its divider selected. The adapter registers itself as its own item click listener. Each click
 * goes through an optional navigation listener that can refuse the change. Only an accepted change
 * moves mSelectedPosition and rebinds every row.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;

public final class SystemPermissionSettingAdapter extends AppAdapter<MenuItemModel>
        implements BaseAdapter.OnItemClickListener {

    /**
     * Index of the highlighted item. It starts at 0, so the first item is highlighted before any
     * click. setSelectedPosition stores any value without checking it against the item count.
     */
    private int mSelectedPosition = 0;
    private OnNavigationListener mNavigationListener;

    public SystemPermissionSettingAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    @Override
    public SystemPermissionSettingAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // One grid column per item puts all items on a single row. Math.max keeps the span at
        // least 1 for an empty list, because GridLayoutManager rejects a span count below 1. The
        // span is fixed by the count read at the moment this is called.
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

        // Tapping the current item does nothing. Without a navigation listener every other tap is
        // accepted. With one, the selection moves only when it returns true: with 0 selected, a
        // tap on 2 that the listener refuses leaves 0 highlighted.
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

        private final AppCompatTextView tvSystemPermissionTitle;
        private final View titleDivider;

        private ViewHolder() {
            super(R.layout.item_system_permission_setting);
            tvSystemPermissionTitle = findViewById(R.id.tv_system_permission_title);
            titleDivider = findViewById(R.id.title_divider);
        }

        @Override
        public void onBindView(int position) {
            MenuItemModel item = getItem(position);
            tvSystemPermissionTitle.setText(item.getText());
            tvSystemPermissionTitle.setSelected(mSelectedPosition == position);
            tvSystemPermissionTitle.setTextColor(mSelectedPosition == position ? getColor(R.color.brand_cyan) : getColor(R.color.black_font));
            tvSystemPermissionTitle.setTypeface(Typeface.defaultFromStyle(mSelectedPosition == position ? Typeface.BOLD : Typeface.NORMAL));
            titleDivider.setSelected(mSelectedPosition == position);
        }
    }
}
