/*
 * Renders one row of bars, one per MenuItemModel: each bar's height comes from the item's rate and
 * its background from the item's type. The grid gets as many columns as there are items, so the
 * bars sit side by side in a single row. The selected position is stored, and changing it rebinds
 * every row, but binding reads only rate and type.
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
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.utils.LogUtils;

public final class BarChartAdapter extends AppAdapter<MenuItemModel> {

    private int mSelectedPosition = 0;

    public BarChartAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(@NonNull Context context) {
        // Span count is taken from the item count at the moment the layout manager is built;
        // Math.max keeps it at least 1 for an empty list, since GridLayoutManager rejects a span
        // count below 1.
        return new GridLayoutManager(context, Math.max(1, getCount()), GridLayoutManager.VERTICAL, false);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final AppCompatTextView tvPointCurrent = findViewById(R.id.tv_point_current);
        private final View showBarChart = findViewById(R.id.show_bar_chart);

        private ViewHolder() {
            super(R.layout.item_bar_chart);
        }

        @Override
        public void onBindView(int position) {
            MenuItemModel item = getItem(position);
            // The cast requires the bar's parent in item_bar_chart to be a LinearLayoutCompat; any
            // other parent makes it throw ClassCastException.
            LinearLayoutCompat.LayoutParams layoutParams = (LinearLayoutCompat.LayoutParams) showBarChart.getLayoutParams();
            // The rate is cast to int and used directly as a height in pixels, so any fractional
            // part is dropped.
            int height = (int) item.getRate();
            LogUtils.info("height: " + height);
            // A zero rate makes the bar fill its parent
            layoutParams.height = height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : height;
            showBarChart.setLayoutParams(layoutParams);
            // Type 1 gets the cyan bar, 2 the gradient bar, and every other value the gray one.
            switch (item.getType()) {
                case 1:
                    showBarChart.setBackgroundResource(R.drawable.barchart_cyan_shape);
                    break;
                case 2:
                    showBarChart.setBackgroundResource(R.drawable.barchart_gradient_shape);
                    break;
                default:
                    showBarChart.setBackgroundResource(R.drawable.barchart_gray_shape);
                    break;
            }
        }
    }
}
