/*
 * Lists charge packages. Each card shows a title and up to two products side by side, left and
 * right, with their minutes, monthly price and total price. Tapping a card opens
 * DeviceTopUpActivity with a Bundle built from the left product, falling back to the right product
 * field by field wherever a left value is empty. The adapter registers itself as the item click
 * handler, and ActivityAction supplies the startActivity call used to navigate.
 */
package com.belriria.keeperclient.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.ActivityAction;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.QueryChargeFlowModel;
import com.belriria.keeperclient.ui.activity.DeviceTopUpActivity;
import com.belriria.keeperclient.utils.HtmlUtils;

public final class QueryChargeFlowAdapter extends AppAdapter<QueryChargeFlowModel> implements BaseAdapter.OnItemClickListener, ActivityAction {
    private OnNavigationListener mNavigationListener;

    public QueryChargeFlowAdapter(@NonNull Context context) {
        super(context);
        // Registering itself routes card taps to onItemClick below.
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public QueryChargeFlowAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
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
        QueryChargeFlowModel delivery = getItem(position);
        // 跳转到充值详情界面
        Bundle bundle = new Bundle();
        // 套餐标题
        String name = !TextUtils.isEmpty(delivery.getLeftName()) ? delivery.getLeftName():delivery.getRightName();
        // The bundle keys are plain strings, so a renamed key must match the key the receiving
        // screen looks up.
        bundle.putString("flowName",name);
        // 流量分钟
        String minute = !TextUtils.isEmpty(delivery.getLeftVoice()) ? delivery.getLeftVoice():delivery.getRightVoice();
        bundle.putString("minute",minute);
        // 月均费用
        String price = !TextUtils.isEmpty(delivery.getLeftPrice()) ? delivery.getLeftPrice():delivery.getRightPrice();
        bundle.putString("price",price);
        // 总售价
        String totalPrice = "0.01";
        bundle.putString("totalPrice",totalPrice);
        // 跳转到界面
        startActivity(DeviceTopUpActivity.class, bundle);
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
        private final AppCompatTextView tvChargeTitle;
        private final AppCompatTextView tvMonthLeft;
        private final AppCompatTextView tvMonthRight;
        private final AppCompatTextView tvMinuteLeft;
        private final AppCompatTextView tvMinuteRight;
        private final AppCompatTextView tvMonthPriceLeft;
        private final AppCompatTextView tvMonthPriceRight;
        private final AppCompatTextView tvTotalPriceLeft;
        private final AppCompatTextView tvTotalPriceRight;

        private ViewHolder() {
            super(R.layout.item_query_charge_flow);
            tvChargeTitle = findViewById(R.id.tv_charge_title);
            tvMonthLeft = findViewById(R.id.tv_month_left);
            tvMonthRight = findViewById(R.id.tv_month_right);
            tvMinuteLeft = findViewById(R.id.tv_minute_left);
            tvMinuteRight = findViewById(R.id.tv_minute_right);
            tvMonthPriceLeft = findViewById(R.id.tv_month_price_left);
            tvMonthPriceRight = findViewById(R.id.tv_month_price_right);
            tvTotalPriceLeft = findViewById(R.id.tv_total_price_left);
            tvTotalPriceRight = findViewById(R.id.tv_total_price_right);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindView(int position) {
            QueryChargeFlowModel item = getItem(position);
            tvChargeTitle.setText(item.getPackageTitle());
            tvMonthLeft.setText(item.getLeftName());
            tvMonthRight.setText(item.getRightName());
            // A month with a single product has no right-hand box.
            ((View) tvMonthRight.getParent()).setVisibility(
                    TextUtils.isEmpty(item.getRightName()) ? View.INVISIBLE : View.VISIBLE);
            // The text is built as HTML so that only the "/月" suffix takes the font-tag color;
            // HtmlUtils.fromHtml turns the tags into spans. A null voice value is joined in as the
            // text "null".
            String minuteLeftHtml = item.getLeftVoice() + "分钟" + "<font color='" +"#FF8E2B"+ "'>" + "/月" + "</font>";
            tvMinuteLeft.setText(HtmlUtils.fromHtml(minuteLeftHtml));
            String minuteRightHtml = item.getRightVoice() + "分钟" + "<font color='" +"#FF8E2B"+ "'>" + "/月" + "</font>";
            tvMinuteRight.setText(HtmlUtils.fromHtml(minuteRightHtml));
            // Here the color covers the price and its unit but not the "月均" prefix. For example, a
            // left price of 30 shows 月均 plain, followed by 30元 in color.
            String monthPriceLeftHtml = "月均" + "<font color='" +"#FF8E2B"+ "'>" + item.getLeftPrice() + "元" + "</font>";
            tvMonthPriceLeft.setText(HtmlUtils.fromHtml(monthPriceLeftHtml));
            String monthPriceRightHtml = "月均" + "<font color='" +"#FF8E2B"+ "'>" + item.getRightPrice() + "元" + "</font>";
            tvMonthPriceRight.setText(HtmlUtils.fromHtml(monthPriceRightHtml));
            // Total prices are plain text with no color markup, so they need no HTML conversion.
            tvTotalPriceLeft.setText("总售价"+item.getLeftTotalPrice()+"元");
            tvTotalPriceRight.setText("总售价"+item.getRightTotalPrice()+"元");
        }
    }
}
