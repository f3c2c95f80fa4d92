/*
 * Shows a wait dialog for Wi-Fi provisioning, listing steps whose rows show a spinner, a check box
 * or a warning icon. The choice depends on each item's detective code and the adapter's show type.
 * The Builder puts its layout into a CommonDialog as custom content and attaches the adapter. On a
 * cancel click it dismisses through autoDismiss and then notifies the listener. The show type is
 * read at bind time, so it applies to rows bound after it is set.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.DetectiveBindWifiModel;

import java.util.List;

/**
 * 描述：wifi配网连接等待对话框
 */
public final class DetectiveWifiConnDialog {

    /**
     * Only the cancel view's click is handled here; other clicks on the dialog do nothing in this
     * builder.
     */
    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        private final DetectiveWifiConnAdapter mWifiConnAdapter;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            // The provisioning layout is supplied as the common dialog's custom content, which
            // must happen before the list is looked up below.
            setCustomView(R.layout.dialog_detective_wifi_conn);
            final RecyclerView rcyDetectiveInfo = findViewById(R.id.rcy_detective_info);
            mWifiConnAdapter = new DetectiveWifiConnAdapter(getContext());

            rcyDetectiveInfo.setAdapter(mWifiConnAdapter);
        }


        /**
         * 设置列表数据
         */
        public Builder setList(List data) {
            // Items are cast to DetectiveBindWifiModel when bound, so the list must hold only that
            // type.
            mWifiConnAdapter.setData(data);
            return this;
        }

        /**
         * 设置显示类型
         */
        public Builder setShowType(int showType) {
            mWifiConnAdapter.setShowType(showType);
            return this;
        }

        /**
         * 设置对话框事件监听
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Clicks are matched by view id rather than by field, since this builder keeps no
            // reference to the cancel view.
            if (view.getId() == R.id.tv_ui_cancel) {
                // The dialog is closed before onCancel runs, so the listener sees an already
                // dismissing dialog.
                autoDismiss();
                //取消配网
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    /**
     * onCancel has an empty default, so a listener can be passed without implementing anything.
     */
    public interface OnListener {

        /**
         * 点击取消回调
         *
         * @param dialog 对话框对象
         */
        default void onCancel(BaseDialog dialog) {

        }
    }

    private final static class DetectiveWifiConnAdapter extends AppAdapter<Object> {

        private int mSelectedPosition = RecyclerView.NO_POSITION;

        private int showType;

        public DetectiveWifiConnAdapter(Context context) {
            super(context);
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        @NonNull
        @Override
        public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DetectiveWifiConnAdapter.ViewHolder();
        }

        /**
         * Supplies a vertical LinearLayoutManager for the adapter, because the builder sets none
         * on the list itself.
         */
        @Override
        protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
            return new LinearLayoutManager(context);
        }

        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        public void setSelectedPosition(int position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

            private final ProgressBar pBar = findViewById(R.id.progress_bar);

            private final AppCompatCheckBox cbChecked = findViewById(R.id.cb_checked);

            private final AppCompatTextView tvBindInfo = findViewById(R.id.tv_bind_info);

            private ViewHolder() {
                super(R.layout.item_show_conn_info);
            }

            @Override
            public void onBindView(int position) {
                DetectiveBindWifiModel detectiveBindWifiModel = (DetectiveBindWifiModel) getItem(position);
                tvBindInfo.setText(detectiveBindWifiModel.getBindInfoName());
                // The default box drawable is restored on every bind, because the other branch may
                // swap it for the warning icon, and a recycled row would otherwise keep that icon.
                cbChecked.setButtonDrawable(R.drawable.checkbox_selector);
                // In show type 1, detective code 1 shows the spinner with cyan text, 2 shows a
                // checked box with black text, and any other code shows an unchecked box with gray
                // text.
                if (showType == 1) {
                    switch (detectiveBindWifiModel.getDetective()) {
                        case 1:
                            pBar.setVisibility(View.VISIBLE);
                            cbChecked.setVisibility(View.GONE);
                            tvBindInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_cyan));
                            break;
                        case 2:
                            pBar.setVisibility(View.GONE);
                            cbChecked.setVisibility(View.VISIBLE);
                            cbChecked.setChecked(true);
                            tvBindInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.black_font));
                            break;
                        default:
                            pBar.setVisibility(View.GONE);
                            cbChecked.setVisibility(View.VISIBLE);
                            cbChecked.setChecked(false);
                            tvBindInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_font));
                            break;
                    }
                } else {
                    // Outside show type 1 the spinner never appears and the box is always
                    // unchecked; code 1 swaps the box for the warning icon with yellow text, and
                    // any other code keeps gray text.
                    pBar.setVisibility(View.GONE);
                    cbChecked.setVisibility(View.VISIBLE);
                    cbChecked.setChecked(false);
                    //是否弹警告
                    if (detectiveBindWifiModel.getDetective() == 1) {
                        cbChecked.setButtonDrawable(R.mipmap.ic_bind_err_warn);
                        tvBindInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.brand_yellow));
                    } else {
                        tvBindInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_font));
                    }
                }
            }
        }
    }
}
