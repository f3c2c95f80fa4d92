/*
 * Shows one row of tabs, one per MenuItemModel, and tracks which tab is selected. The adapter is
 * its own item click listener, so each tap goes through onItemClick, which may ask an
 * OnNavigationListener to approve the change before it moves the selection and rebinds. Binding
 * styles the selected tab's title and divider differently from the rest.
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

public final class CareforInstantAdapter extends AppAdapter<MenuItemModel> implements BaseAdapter.OnItemClickListener{

    private int mSelectedPosition = 0;
    private OnNavigationListener mNavigationListener;

    public CareforInstantAdapter(@NonNull Context context) {
        super(context);
        // Routes item taps to onItemClick below.
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(@NonNull Context context) {
        // One column per item puts every tab in one row; the floor of 1 avoids an invalid span
        // count when the list is empty.
        return new GridLayoutManager(context, Math.max(1, getCount()), GridLayoutManager.VERTICAL, false);
    }


    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // Sets the selection directly without consulting the navigation listener;
        // notifyDataSetChanged rebinds every row, so the old tab and the new tab are both
        // restyled.
        notifyDataSetChanged();
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }

    @Override
    public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View itemView, int position) {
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

        private final AppCompatTextView tvCareTitle = findViewById(R.id.tv_care_title);
        private final View titleDivider = findViewById(R.id.title_divider);

        private ViewHolder() {
            super(R.layout.item_care_for_instant);
        }

        @Override
        public void onBindView(int position) {
            MenuItemModel item = getItem(position);
            tvCareTitle.setText(item.getText());
            // Selection drives the title's selected state, its cyan or black color and its bold or
            // normal weight, plus the divider's selected state.
            tvCareTitle.setSelected(mSelectedPosition == position);
            tvCareTitle.setTextColor(mSelectedPosition == position?getColor(R.color.brand_cyan):getColor(R.color.black_font));
            Typeface bold = Typeface.defaultFromStyle(mSelectedPosition == position?Typeface.BOLD:Typeface.NORMAL);
            tvCareTitle.setTypeface(bold);
            titleDivider.setSelected(mSelectedPosition == position);
        }
    }
}
