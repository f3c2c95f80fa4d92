/*
 * Sets up a bar-chart screen: initView fills a BarChartAdapter with 37 zero-valued items and
 * attaches it to the layout's RecyclerView, while initData loads nothing.
 */
package com.belriria.keeperclient.ui.activity;

import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.http.api.MenuItemModel;
import com.belriria.keeperclient.ui.adapter.BarChartAdapter;

/**
 *    desc   : 用户-详细-心率变异性详情
 */
public final class BodyRateVolatilityActivity extends AppActivity {
    private RecyclerView rvBarChart;
    private BarChartAdapter mBarChartAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_rate_volatility;
    }

    @Override
    protected void initView() {
        rvBarChart = findViewById(R.id.rv_bar_chart);
        mBarChartAdapter = new BarChartAdapter(getContext());
        // Items are added before setAdapter, so the chart starts with all 37 placeholders.
        for(int i = 0; i < 37; i++) {
            mBarChartAdapter.addItem(new MenuItemModel(0, 0F, 0));
        }
        rvBarChart.setAdapter(mBarChartAdapter);
        // 关闭默认动画
        rvBarChart.setItemAnimator(null);
    }

    @Override
    protected void initData() {

    }
}
