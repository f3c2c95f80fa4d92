/*
 * Adds a card-number field to the common dialog and routes its two buttons to OnListener. Confirm
 * hands over the field's text trimmed of surrounding whitespace, or "" when the field holds
 * nothing, and cancel reports onCancel; both run autoDismiss first.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.view.View;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.widget.RegexEditText;

/**
 * 描述：输入设备手机卡号对话框（查询不到设备 SIM 卡时由用户填写）
 */
public final class InputDeviceCardNumberDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        /**
         * Read only on confirm; the Builder never sets or clears this field.
         */
        private final RegexEditText mCardNumberView;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_input_device_card_number);
            mCardNumberView = findViewById(R.id.et_device_card_number);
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
                // Called before onConfirm, so a caller that wants the dialog to stay open after an
                // empty entry must have turned auto dismiss off.
                autoDismiss();
                // The text is read only here, after autoDismiss; an input of "  138 " arrives as
                // "138".
                if (mListener != null) {
                    // Empty input is passed on as ""; the caller decides whether to keep the
                    // dialog open.
                    mListener.onConfirm(getDialog(), mCardNumberView.getText() == null
                            ? "" : mCardNumberView.getText().toString().trim());
                }
            } else if (id == R.id.tv_ui_cancel) {
                autoDismiss();
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            }
        }
    }

    public interface OnListener {

        /**
         * 点击确定时回调
         *
         * @param dialog     对话框对象
         * @param cardNumber 输入的设备手机卡号
         */
        void onConfirm(BaseDialog dialog, String cardNumber);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
