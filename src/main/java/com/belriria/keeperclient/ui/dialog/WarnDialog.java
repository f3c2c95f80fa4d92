/*
 * Shows a warning message in the shared common dialog frame and passes its confirm and cancel
 * clicks to an optional listener. The builder fills in the message and then holds the listener
 * until one of the two buttons is clicked.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.base.BaseDialog;

/**
 * 描述：警告提示对话框（提示信息 + 取消/确定）
 */
public final class WarnDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        private final TextView mMessageView;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            // The custom layout must be set before the lookup below, because the message view
            // lives inside it.
            setCustomView(R.layout.dialog_warn);
            mMessageView = findViewById(R.id.tv_warn_message);
        }

        /**
         * 设置提示信息
         */
        public Builder setMessage(@StringRes int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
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
            int id = view.getId();
            if (id == R.id.tv_ui_confirm) {
                // autoDismiss runs before the callback in both branches, and a null listener only
                // skips the callback.
                autoDismiss();
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    /**
     * onCancel has an empty default, so a listener needs only onConfirm, and a cancel click then
     * does nothing beyond autoDismiss.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
