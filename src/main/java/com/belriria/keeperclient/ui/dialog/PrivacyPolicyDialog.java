/*
 * Shows the privacy notice inside the common dialog with agree and decline buttons. The
 * constructor turns the notice into span-bearing text in which every occurrence of the
 * user-protocol and privacy-protocol labels becomes a colored, non-underlined link. Each link
 * opens its URL in PublicBrowserActivity. The buttons report to OnListener, confirm as agreement
 * and cancel as refusal, each after autoDismiss.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.ApiUrlConfig;
import com.belriria.keeperclient.ui.activity.PublicBrowserActivity;

/**
 * 描述：隐私政策对话框（首次启动时展示，同意后才进入应用）
 */
public final class PrivacyPolicyDialog {

    public static final class Builder
            extends CommonDialog.Builder<Builder> {

        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_privacy_policy);
            TextView contentView = findViewById(R.id.tv_privacy_policy_content);

            // 《用户协议》 and 《隐私政策》 in the text open the protocol pages.
            String content = getString(R.string.privacy_policy_content);
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            int color = ContextCompat.getColor(context, R.color.brand_cyan);
            // Both labels are searched in the same plain text the builder was made from, so the
            // indexes found apply to the builder unchanged.
            addLink(builder, content, getString(R.string.privacy_policy_user_protocol), ApiUrlConfig.USER_PROTOCOL, color);
            addLink(builder, content, getString(R.string.privacy_policy_privacy_protocol), ApiUrlConfig.PRIVACY_PROTOCOL, color);
            contentView.setText(builder);
            // Without LinkMovementMethod the ClickableSpans would still be drawn, but taps on them
            // would not reach their onClick.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        private void addLink(SpannableStringBuilder builder, String content, String label, String url, int color) {
            // indexOf returns -1 when the label is absent, and then no span is added.
            int start = content.indexOf(label);
            while (start >= 0) {
                builder.setSpan(new LinkSpan(url, color), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after the end of each match: with the label at 10 and length
                // 6, the next search starts at 16, so marked ranges never overlap.
                start = content.indexOf(label, start + label.length());
            }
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

        /**
         * Declared as an inner class so onClick can use the Builder's context to open the browser
         * page.
         */
        private final class LinkSpan extends ClickableSpan {

            private final String mUrl;
            private final int mColor;

            private LinkSpan(String url, int color) {
                mUrl = url;
                mColor = color;
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mColor);
                // The base call applies the default link style, and then the color and underline
                // are overridden.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(@NonNull View widget) {
                PublicBrowserActivity.start(getContext(), mUrl);
            }
        }
    }

    public interface OnListener {

        /**
         * 点击同意时回调
         */
        void onConfirm(BaseDialog dialog);

        /**
         * 点击不同意（退出）时回调
         */
        default void onCancel(BaseDialog dialog) {
        }
    }
}
