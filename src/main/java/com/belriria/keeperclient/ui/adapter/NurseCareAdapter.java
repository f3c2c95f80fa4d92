/*
 * Shows a horizontally scrolling strip of icon-and-label items, one per MenuItemModel, with one
 * item selected. Taps reach onItemClick because the adapter listens to itself. An optional
 * OnNavigationListener may refuse a selection change, and once a listener has been consulted the
 * strip scrolls to reveal a neighbour of the tapped item. mClickIndex remembers the previous tap
 * so that the scroll direction can be worked out.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;

public final class NurseCareAdapter extends AppAdapter<MenuItemModel> implements BaseAdapter.OnItemClickListener{

    /**
     * Position of the previous tap as seen by the scroll step. It starts at 0, so any first tap
     * beyond position 0 counts as a forward move.
     */
    private int mClickIndex = 0;
    private int mSelectedPosition = 0;
    private OnNavigationListener mNavigationListener;

    public NurseCareAdapter(@NonNull Context context) {
        super(context);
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
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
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
    public void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View itemView, int position) {
        // A repeat tap on the selected item returns before the scroll step, so it neither scrolls
        // nor updates mClickIndex.
        if (mSelectedPosition == position ) {
            return;
        }

        // With no listener, the selection moves and the method returns here, so the scroll step
        // and the mClickIndex update are skipped.
        if (mNavigationListener == null) {
            mSelectedPosition = position ;
            notifyDataSetChanged();
            return;
        }

        // A false return keeps the old selection, but the scroll and the mClickIndex update below
        // still run.
        if (mNavigationListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        // Scroll one item past the clicked one in the direction of movement
        if (position > mClickIndex) {
            // Forward move: after a tap on 2, a tap on 4 scrolls to 5, so the item after the
            // tapped one comes into view.
            recyclerView.smoothScrollToPosition(position+1);
        } else {
            // Backward move scrolls to the previous item: after a tap on 4, a tap on 3 scrolls to
            // 2. Position 0 has no previous item, so it scrolls to 0 itself.
            if (position != 0) {
                recyclerView.smoothScrollToPosition(position-1);
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        }

        mClickIndex = position;
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final LinearLayoutCompat llNurseRoot = findViewById(R.id.ll_nurse_root);
        private final AppCompatImageView ivNurse = findViewById(R.id.iv_nurse);
        private final AppCompatTextView tvNurse = findViewById(R.id.tv_nurse);

        private ViewHolder() {
            super(R.layout.item_nurse_care);
        }

        @Override
        public void onBindView(int position) {
            MenuItemModel item = getItem(position);
            // Root, icon and label all take the selected state; the label is white and bold when
            // selected, and deep gray with normal weight otherwise.
            llNurseRoot.setSelected(mSelectedPosition == position);
            ivNurse.setImageResource(item.getDrawable());
            ivNurse.setSelected(mSelectedPosition == position);

            tvNurse.setText(item.getText());
            tvNurse.setSelected(mSelectedPosition == position);
            tvNurse.setTextColor(mSelectedPosition == position?getColor(R.color.white):getColor(R.color.deep_gray_font));
            Typeface bold = Typeface.defaultFromStyle(mSelectedPosition == position?Typeface.BOLD:Typeface.NORMAL);
            tvNurse.setTypeface(bold);
        }
    }
}
