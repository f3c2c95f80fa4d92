/*
 * Builds a bottom sheet on the common dialog that lists DeviceShortcutModel entries, each row
 * showing an optional title above a phone number. The Builder inserts its list layout into the
 * common frame, fills the list through ShortcutAdapter and listens for row taps itself. A row tap
 * runs autoDismiss, then reports the position and model to OnListener.onSelected. The cancel
 * button, the only button left visible, runs autoDismiss and then OnListener.onCancel.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.DeviceShortcutModel;

import java.util.List;

/**
 * 描述：设备一键呼叫（亲情键）号码选择的底部弹窗
 */
public final class DeviceShortcutDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        private final ShortcutAdapter mAdapter;

        /**
         * Held as a raw type so a listener of any element type can be set; onItemClick passes it a
         * DeviceShortcutModel.
         */
        @SuppressWarnings("rawtypes")
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_device_shortcut);
            // Runs after the CommonDialog constructor, so it replaces the scale animation set
            // there.
            setAnimStyle(R.style.BottomAnimStyle);
            // A tap on a row is the choice, so only the cancel button is shown.
            setConfirm(null);

            // The list sits in the custom layout inserted above, and its adapter reports row taps
            // to onItemClick below.
            RecyclerView recyclerView = findViewById(R.id.rv_device_shortcut_list);
            mAdapter = new ShortcutAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            recyclerView.setAdapter(mAdapter);
        }

        /**
         * 设置列表数据
         */
        public Builder setList(List<DeviceShortcutModel> data) {
            mAdapter.setData(data);
            return this;
        }

        /**
         * 设置对话框事件监听
         */
        @SuppressWarnings("rawtypes")
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // autoDismiss runs before the listener, so with auto dismiss on (the default) the
            // dialog has already been asked to close when onSelected sees the choice.
            autoDismiss();
            if (mListener != null) {
                mListener.onSelected(getDialog(), position, mAdapter.getItem(position));
            }
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            // Only the cancel id is handled, because the constructor hides the confirm button, so
            // no other id is expected here.
            if (view.getId() == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    /**
     * Callback for the sheet; T is the element type, which is DeviceShortcutModel for taps from
     * this Builder.
     */
    public interface OnListener<T> {

        /**
         * 选择回调
         *
         * @param dialog   对话框对象
         * @param position 选中的位置
         * @param data     选中的数据
         */
        void onSelected(BaseDialog dialog, int position, T data);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

    private static final class ShortcutAdapter extends AppAdapter<DeviceShortcutModel> {

        private ShortcutAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        private final class ViewHolder extends BaseAdapter<?>.ViewHolder {

            /**
             * Field initializers run after super(...) returns, so these lookups happen after the
             * row layout has been passed to the base holder.
             */
            private final TextView mTitleView = findViewById(R.id.tv_device_shortcut_title);
            private final TextView mPhoneView = findViewById(R.id.tv_device_shortcut_phone);

            private ViewHolder() {
                super(R.layout.item_device_shortcut);
            }

            @Override
            public void onBindView(int position) {
                DeviceShortcutModel model = getItem(position);
                // The title may be null (phone-only model); the row then shows the number alone.
                String title = model.getBindPersonTitle();
                mTitleView.setText(title);
                mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                // The phone is always set; only the title can be hidden.
                mPhoneView.setText(model.getBindPersonPhone());
            }
        }
    }
}
