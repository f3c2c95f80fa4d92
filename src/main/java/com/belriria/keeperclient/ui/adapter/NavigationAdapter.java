/*
 * Drives a row of navigation tabs from MenuItemModel items, tracking one selected position that
 * the bound rows read to switch their icon and title into the highlighted state. Taps arrive
 * through onItemClick, which the adapter registers for itself. A tap on a new tab asks the
 * optional OnNavigationListener first and moves the selection only if there is no listener or it
 * returns true. setSelectedPosition moves the selection without asking, and both paths redraw
 * every row.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;

/**
 * 首页底部导航适配器：每项一个图标（selector）和文字，选中项高亮；点击先问监听器，返回 true
 * 才移动选中项。
 */
public final class NavigationAdapter extends AppAdapter<MenuItemModel> implements BaseAdapter.OnItemClickListener {

    private OnNavigationListener mListener;

    /**
     * Starts at 0, so the first tab is highlighted before any tap; the value is never checked
     * against the item count.
     */
    private int mSelectedPosition = 0;

    public NavigationAdapter(Context context) {
        super(context);
        // The adapter handles its own item taps, so onItemClick below receives them.
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // All tabs share one row: one span per item (items are added before the adapter is set).
        return new GridLayoutManager(context, Math.max(1, getCount()), RecyclerView.VERTICAL, false);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Unlike a tap, this does not consult the listener, and passing the current position still
        // redraws every row.
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * null removes the listener; taps then move the selection freely.
     */
    public void setOnNavigationListener(OnNavigationListener listener) {
        mListener = listener;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Tapping the tab that is already selected neither asks the listener nor redraws.
        if (mSelectedPosition == position) {
            return;
        }
        // The listener can veto: with 0 selected, a tap on 2 whose listener returns false leaves 0
        // highlighted and nothing redrawn.
        if (mListener == null || mListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

        private final ImageView mIconView;
        private final TextView mTitleView;

        private ViewHolder() {
            super(R.layout.item_navigation);
            mIconView = findViewById(R.id.iv_navigation_icon);
            mTitleView = findViewById(R.id.tv_navigation_title);
        }

        @Override
        public void onBindView(int position) {
            MenuItemModel model = getItem(position);
            boolean selected = mSelectedPosition == position;
            // The icon is a selector drawable: its selected state draws the highlighted icon.
            if (model.getDrawable() != 0) {
                mIconView.setImageDrawable(ContextCompat.getDrawable(getContext(), model.getDrawable()));
            }
            mTitleView.setText(model.getText());
            mIconView.setSelected(selected);
            mTitleView.setSelected(selected);
            mTitleView.setTextColor(getColor(selected ? R.color.brand_cyan : R.color.gray_font));
        }
    }
}
