/*
 * Builds a bottom-anchored dialog that shows an animated diagram loaded through Glide from a
 * drawable resource, with one close control. A click on the close view dismisses the dialog when
 * auto-dismiss is on, which is the default, and then forwards the click to the listener's onCancel
 * if a listener is set.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.glide.GlideAppUtils;

public final class BottomSampleDiagramDialog {

    public interface OnListener {

        /**
         * 点击了取消
         */
        default void onCancel(BaseDialog dialog) {}
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final AppCompatImageView mIvDiagram;
        private OnListener mListener;
        private boolean mAutoDismiss = true;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_bottom_sample_diagram);
            setAnimStyle(R.style.BottomAnimStyle);
            mIvDiagram = findViewById(R.id.iv_diagram);
            GlideAppUtils.showGlideLoadGif(context, R.drawable.diagram, mIvDiagram);
            // Registers the close view so its clicks reach onClick below; it is the only view this
            // builder registers.
            setOnClickListener(R.id.tv_closed);
        }

        @Override
        public Builder setGravity(int gravity) {
            // A centred gravity swaps the bottom slide animation for a scale animation; any other
            // gravity keeps the one set in the constructor.
            if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
                setAnimStyle(R.style.ScaleAnimStyle);
            }
            return super.setGravity(gravity);
        }

        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @SingleClick
        @Override
        public void onClick(View view) {
            if (mAutoDismiss) {
                dismiss();
            }
            if (mListener == null) {
                return;
            }
            // onCancel has an empty default body, so a listener overrides it only when it needs
            // the event.
            mListener.onCancel(getDialog());
        }

    }
}
