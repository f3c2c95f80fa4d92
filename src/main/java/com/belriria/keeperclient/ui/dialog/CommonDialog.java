package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.base.BaseDialog;

/**
 * 描述：通用对话框：标题 + 自定义内容 + 底部取消/确定按钮
 */
public final class CommonDialog {

    /**
     * The common layout holds the title (tv_ui_title), the content area and the buttons
     * tv_ui_cancel / tv_ui_confirm; taps on both buttons go to {@link #onClick(View)}, which the
     * concrete dialogs override.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> extends BaseDialog.Builder<B> {

        /**
         * Buttons close the dialog by default; with false the dialog stays open and the listener
         * decides when to dismiss it.
         */
        private boolean mAutoDismiss = true;

        private final ViewGroup mContainerLayout;
        private final TextView mTitleView;
        private final TextView mCancelView;
        private final View mLineView;
        private final TextView mConfirmView;

        public Builder(Context context) {
            super(context);
            // The common layout has to be set before the findViewById calls below, which look up
            // its views.
            setContentView(R.layout.dialog_ui_common);
            // Subclasses may replace this animation after super(), as the bottom sheet dialog
            // does.
            setAnimStyle(R.style.ScaleAnimStyle);

            mContainerLayout = findViewById(R.id.ll_ui_container);
            mTitleView = findViewById(R.id.tv_ui_title);
            mCancelView = findViewById(R.id.tv_ui_cancel);
            mLineView = findViewById(R.id.v_ui_line);
            mConfirmView = findViewById(R.id.tv_ui_confirm);
            setOnClickListener(mCancelView, mConfirmView);
        }

        /**
         * 设置自定义内容布局，放在标题和按钮之间
         */
        public B setCustomView(@LayoutRes int id) {
            // Inflated against the container without attaching it, so the root's layout params are
            // built for the container; the overload below adds it.
            return setCustomView(LayoutInflater.from(getContext()).inflate(id, mContainerLayout, false));
        }

        /**
         * Each call inserts at index 1, so a second custom view lands above the first one.
         */
        public B setCustomView(View view) {
            // Index 1: below the title, which is the container's first child.
            mContainerLayout.addView(view, 1);
            return (B) this;
        }

        /**
         * 设置标题（空则隐藏）
         */
        public B setTitle(@StringRes int id) {
            return setTitle(getString(id));
        }

        public B setTitle(CharSequence text) {
            mTitleView.setText(text);
            // Both null and "" hide the title.
            mTitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            return (B) this;
        }

        /**
         * 设置取消按钮文本（null 则隐藏按钮）
         */
        public B setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public B setCancel(CharSequence text) {
            mCancelView.setText(text);
            mCancelView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            // Runs after the visibility change above, because it reads the visibility of both
            // buttons.
            updateLine();
            return (B) this;
        }

        /**
         * 设置确定按钮文本（null 则隐藏按钮）
         */
        public B setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public B setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            mConfirmView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            updateLine();
            return (B) this;
        }

        /**
         * 设置点击按钮后是否自动关闭
         */
        public B setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return (B) this;
        }

        public boolean isAutoDismiss() {
            return mAutoDismiss;
        }

        /**
         * Dismisses the dialog when auto dismiss is on (the default); subclasses call it from
         * their button handlers.
         */
        public void autoDismiss() {
            // With auto dismiss off, a button tap leaves the dialog open until the listener
            // dismisses it.
            if (mAutoDismiss) {
                dismiss();
            }
        }

        private void updateLine() {
            // The divider between the buttons shows only while both of them do.
            mLineView.setVisibility(mCancelView.getVisibility() == View.VISIBLE
                    && mConfirmView.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        }
    }
}
