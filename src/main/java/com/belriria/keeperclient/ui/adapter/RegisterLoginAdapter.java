/*
 * Shows a row of menu titles where one entry at a time is marked selected, and lets a navigation
 * listener approve or veto each change of selection. The adapter registers itself as its own
 * item-click listener; onItemClick updates mSelectedPosition and calls notifyDataSetChanged, and
 * each bind then compares its position against that field to style the title and divider.
 * Selection starts at index 0, so the first item is highlighted before any click.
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

public final class RegisterLoginAdapter extends AppAdapter<MenuItemModel> implements BaseAdapter.OnItemClickListener {

    private OnNavigationListener mNavigationListener;

    /**
     * Index of the highlighted item; it is not checked against the item count, so a value past the
     * end leaves no row highlighted.
     */
    private int mSelectedPosition = 0;

    public RegisterLoginAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }
    @NonNull
    @Override
    public RegisterLoginAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RegisterLoginAdapter.ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Span count equals the item count, so all entries share one row; if items are set after
        // the layout manager is made, the span count does not follow. Zero items give a span
        // count of one.
        return new GridLayoutManager(context, Math.max(1, getCount()), RecyclerView.VERTICAL, false);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Rebinds every row so both the old and the new selection repaint; unlike onItemClick, no
        // listener is consulted here.
        notifyDataSetChanged();
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Clicking the item that is already selected returns early, so the listener is not asked
        // again for the same choice and nothing is redrawn.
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
            // The selection moves only when the listener returns true; on false the previous item
            // stays highlighted and nothing is redrawn.
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final AppCompatTextView tvRegisterLoginTitle;
        private final View titleDivider;

        ViewHolder() {
            super(R.layout.item_register_login);
            tvRegisterLoginTitle = findViewById(R.id.tv_register_login_title);
            titleDivider = findViewById(R.id.title_divider);
        }
        @Override
        public void onBindView(int position) {
            MenuItemModel menuItemModel = getItem(position);
            tvRegisterLoginTitle.setText(menuItemModel.getText());
            // Selected rows get cyan, bold, 12 sp text and the rest get gray, normal, 9 sp text,
            // since TextView.setTextSize(float) takes scaled pixels; the divider's selected state
            // follows the same test.
            tvRegisterLoginTitle.setSelected(mSelectedPosition == position);
            tvRegisterLoginTitle.setTextColor(mSelectedPosition == position? getColor(R.color.brand_cyan):getColor(R.color.gray_78));
            tvRegisterLoginTitle.setTypeface(Typeface.defaultFromStyle(mSelectedPosition == position ?Typeface.BOLD : Typeface.NORMAL));
            tvRegisterLoginTitle.setTextSize(mSelectedPosition == position? 12f:9f);
            titleDivider.setSelected(mSelectedPosition == position);
        }
    }
}
