/*
 * Lays out role names in a grid whose column count comes from the item count, highlighting one
 * role at a time. Clicks reach onItemClick, which moves mSelectedPosition straight away when no
 * navigation listener is set, or only after the listener returns true; each move calls
 * notifyDataSetChanged so every cell rebinds and restyles itself. Selection starts at index 0.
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

public final class SetRoleAdapter extends AppAdapter<MenuItemModel> implements BaseAdapter.OnItemClickListener {

    private OnNavigationListener mNavigationListener;

    /**
     * Shared by onItemClick, setSelectedPosition and every bind; it is not range-checked, so an
     * index outside the data leaves no cell highlighted.
     */
    private int mSelectedPosition = 0;

    public SetRoleAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }
    @NonNull
    @Override
    public SetRoleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SetRoleAdapter.ViewHolder();
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        // Span count is a third of the item count in integer division, e.g. 6 items give 2 columns
        // and 7 give 2; fewer than 3 items give 1.
        return new GridLayoutManager(context, Math.max(1, getCount()/3), RecyclerView.VERTICAL, false);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Programmatic selection bypasses the navigation listener and always takes effect.
        notifyDataSetChanged();
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A repeat click on the highlighted role returns early, skipping both the listener and the
        // redraw.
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
            // Reached only on approval; a false return keeps the old role selected.
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final AppCompatTextView tvRole;

        ViewHolder() {
            super(R.layout.item_role);
            tvRole = findViewById(R.id.tv_role);
        }
        @Override
        public void onBindView(int position) {
            MenuItemModel menuItemModel = getItem(position);
            tvRole.setText(menuItemModel.getTextContent());
            // The selected role shows cyan bold text and the others black_font normal text; text
            // size is not changed here.
            tvRole.setSelected(mSelectedPosition == position);
            tvRole.setTextColor(mSelectedPosition == position? getColor(R.color.brand_cyan):getColor(R.color.black_font));
            tvRole.setTypeface(Typeface.defaultFromStyle(mSelectedPosition == position ?Typeface.BOLD : Typeface.NORMAL));
        }
    }
}
