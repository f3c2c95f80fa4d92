/*
 * Wraps an optional message and a RegexEditText in the common dialog. The setters prepare the
 * field before it is shown: prefilled text with the cursor at its end, a hint, and a regex handed
 * to the field. On confirm, autoDismiss runs and the field's raw, untrimmed text goes to
 * OnListener.onConfirm. On cancel, autoDismiss runs and then onCancel.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.widget.RegexEditText;

/**
 * 描述：输入对话框（可带一段说明文字，输入内容可用正则限制）
 */
public final class InputDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        /**
         * setTextContent hides this view for null or "" and shows it otherwise; before any call,
         * its state is whatever the layout sets.
         */
        private final TextView mMessageView;
        private final RegexEditText mInputView;

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_input);
            mMessageView = findViewById(R.id.tv_input_message);
            mInputView = findViewById(R.id.et_input_message);
        }

        /**
         * 设置说明文字（显示在输入框上方，空则隐藏）
         */
        public Builder setTextContent(String text) {
            mMessageView.setText(text);
            mMessageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return this;
        }

        /**
         * 设置输入框的初始内容
         */
        public Builder setContent(@StringRes int id) {
            return setContent(getString(id));
        }

        public Builder setContent(CharSequence text) {
            // The text is set first, so the length read next is the length of what the field
            // actually holds.
            mInputView.setText(text);
            // The cursor goes after the prefilled text; text refused by the regex is not there.
            mInputView.setSelection(mInputView.getText() == null ? 0 : mInputView.getText().length());
            return this;
        }

        /**
         * 设置输入框的提示
         */
        public Builder setHint(@StringRes int id) {
            return setHint(getString(id));
        }

        public Builder setHint(CharSequence text) {
            mInputView.setHint(text);
            return this;
        }

        /**
         * 设置输入内容须符合的正则（整段文字须匹配，不符合的输入被丢弃）
         */
        public Builder setInputRegex(String regex) {
            // Passed straight to the field; this Builder does no matching of its own.
            mInputView.setInputRegex(regex);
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
                // autoDismiss comes before the callback, so when auto dismiss is on the dialog has
                // already been asked to close as onConfirm runs.
                autoDismiss();
                if (mListener != null) {
                    // Unlike the card-number dialog, this text is not trimmed, so " a " arrives as
                    // " a "; a null Editable becomes "".
                    mListener.onConfirm(getDialog(), mInputView.getText() == null ? "" : mInputView.getText().toString());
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
         * @param dialog  对话框对象
         * @param content 输入的内容
         */
        void onConfirm(BaseDialog dialog, String content);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
