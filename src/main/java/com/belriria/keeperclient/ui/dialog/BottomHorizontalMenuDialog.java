/*
 * Builds a bottom dialog that shows a list of items as a three-column grid, lets the user tap one,
 * and reports it through OnListener when confirm is pressed. The Builder owns the cancel and
 * confirm views, the RecyclerView and a private adapter holding the selected index, which starts
 * at NO_POSITION. Calling setList fills the adapter and arms a one-shot layout listener that posts
 * a height check, capping the list at three quarters of the screen height. An item whose text
 * equals the custom_item string is drawn with an add icon and is refused on confirm.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

public final class BottomHorizontalMenuDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener,
            View.OnLayoutChangeListener,
            Runnable {

        private final TextView mCancelView;
        private final TextView mConfirmView;
        private final RecyclerView mRecyclerView;
        private final HorizontalMenuAdapter mAdapter;

        /**
         * When true, cancel calls dismiss, and confirm calls it once any item has been selected.
         */
        private boolean mAutoDismiss = true;

        /**
         * This is a raw OnListener. Without it, item taps are ignored and neither button reports
         * anything.
         */
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_bottom_horizontal_menu);
            setAnimStyle(R.style.BottomAnimStyle);

            mCancelView = findViewById(R.id.tv_cancel);
            mConfirmView = findViewById(R.id.tv_confirm);
            mRecyclerView = findViewById(R.id.rv_select_role);

            setOnClickListener(mCancelView, mConfirmView);

            mAdapter = new HorizontalMenuAdapter(getContext());
            // The Builder, not the adapter, handles item taps, so the selection is recorded in
            // onItemClick below.
            mAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mAdapter);
        }

        @CallSuper
        @Override
        public Builder setGravity(int gravity) {
            // Centered gravities switch to the scale animation. Every other gravity keeps the
            // bottom style set in the constructor.
            switch (gravity) {
                case Gravity.CENTER:
                case Gravity.CENTER_VERTICAL:
                    setAnimStyle(R.style.ScaleAnimStyle);
                    break;
                default:
                    break;
            }
            return super.setGravity(gravity);
        }

        public Builder setList(@StringRes int... ids) {
            List<String> data = new ArrayList<>(ids.length);
            for (int id : ids) {
                data.add(getString(id));
            }
            return setList(data);
        }

        public Builder setList(String... data) {
            return setList(Arrays.asList(data));
        }

        /**
         * Each call replaces the adapter data and adds the layout listener again. The listener
         * removes itself after the next layout, so the height check runs once per call.
         */
        public Builder setList(List data) {
            mAdapter.setData(data);
            mRecyclerView.addOnLayoutChangeListener(this);
            return this;
        }

        public Builder setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        public Builder setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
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
            // Dismissal happens before the listener runs, so the listener sees an already closed
            // dialog when auto dismiss is on. A confirm with nothing selected keeps it open.
            if (mAutoDismiss && (view == mCancelView || mAdapter.getSelectedPosition() != RecyclerView.NO_POSITION)) {
                dismiss();
            }
            if (view == mCancelView) {
                if (mListener == null) {
                    return;
                }
                mListener.onCancel(getDialog());
            } else if (view == mConfirmView) {
                int selectedPosition = mAdapter.getSelectedPosition();
                // The selection starts at NO_POSITION, so confirming before any
                // item is tapped shows the select hint and calls no listener.
                if (selectedPosition == RecyclerView.NO_POSITION) {
                    ToastUtils.showToast(String.format(getString(R.string.select_min_hint), 1));
                    return;
                }

                if (mListener == null) {
                    return;
                }
                // The selected item's toString is compared with the custom_item text. That
                // placeholder is never passed to onSelected and gets the same hint as an empty
                // selection. With auto dismiss on, dismiss has already been called by this point,
                // because a selection exists.
                String itemData = mAdapter.getItem(selectedPosition).toString();
                if (TextUtils.equals(getContext().getString(R.string.custom_item), itemData)) {
                    ToastUtils.showToast(String.format(getString(R.string.select_min_hint), 1));
                } else {
                    // Passes the adapter item itself, not its string, so the listener receives
                    // whatever object type setList was given.
                    mListener.onSelected(getDialog(), selectedPosition, mAdapter.getItem(selectedPosition));
                }
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // The selection is only recorded when a listener is set. With none, taps leave the
            // adapter at NO_POSITION.
            if (mListener == null) {
                return;
            }
            // 记录当前按钮选中的位置
            mAdapter.setSelectedPosition(position);

            // Tapping the custom item still selects it, so confirm has to filter it out again.
            String itemData = mAdapter.getItem(position).toString();
            if (TextUtils.equals(getContext().getString(R.string.custom_item), itemData)) {
                ToastUtils.showToast(getContext().getString(R.string.custom_item));
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Removing the listener first makes the check one-shot. Posting defers it until the
            // layout pass has finished, so getHeight in run reflects the new data.
            mRecyclerView.removeOnLayoutChangeListener(this);
            post(this);
        }

        @Override
        public void run() {
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            // Integer math divides before multiplying: a 1920 pixel tall screen gives 1920 / 4 =
            // 480, times 3 = 1440 pixels.
            int maxHeight = ScreenUtils.getScreenSize(getContext())[1] / 4 * 3;
            // A list taller than the cap is pinned to it, and a shorter one goes back to wrap
            // content. Layout params are set only when the height actually changes, which avoids a
            // needless layout request.
            if (mRecyclerView.getHeight() > maxHeight) {
                if (layoutParams.height != maxHeight) {
                    layoutParams.height = maxHeight;
                    mRecyclerView.setLayoutParams(layoutParams);
                }
            } else {
                if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mRecyclerView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    private static final class HorizontalMenuAdapter extends AppAdapter<Object> {

        /**
         * NO_POSITION means nothing is selected yet; the confirm button checks for it.
         */
        private int mSelectedPosition = RecyclerView.NO_POSITION;

        private HorizontalMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        @Override
        protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
            // Uses a fixed three columns, so seven items fill rows of 3, 3 and 1.
            return new GridLayoutManager(context, 3, RecyclerView.VERTICAL, false);
        }

        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        public void setSelectedPosition(int position) {
            mSelectedPosition = position;
            // Rebinding every row clears the old highlight and draws the new one.
            notifyDataSetChanged();
        }

        private final class ViewHolder extends AppAdapter<?>.ViewHolder {

            private final AppCompatTextView tvRole;

            private ViewHolder() {
                super(R.layout.item_role);
                tvRole = findViewById(R.id.tv_role);
            }

            @Override
            public void onBindView(int position) {
                String text = getItem(position).toString();
                tvRole.setText(text);
                // Starting from null means non-custom rows clear any add icon a recycled view
                // carried.
                Drawable drawable = null;
                if (TextUtils.equals(getContext().getString(R.string.custom_item), text)) { // 表示按钮为添加自定义模式
                    drawable = ContextCompat.getDrawable(getContext(), R.mipmap.ic_circle_add);
                    // setCompoundDrawables draws nothing without bounds, so they are set here from
                    // the drawable's minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置图标的显示范围
                    // The custom item is never shown as selected or bold, even when it is the
                    // selected position.
                    tvRole.setSelected(false);
                    tvRole.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    // 设置普通样式字体
                } else {
                    tvRole.setSelected(mSelectedPosition == position);
                    tvRole.setTextColor(mSelectedPosition == position ? getColor(R.color.brand_cyan) : getColor(R.color.black_font));
                    tvRole.setTypeface(Typeface.defaultFromStyle(mSelectedPosition == position ? Typeface.BOLD : Typeface.NORMAL));
                }
                tvRole.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * T is the item type given to setList. The Builder holds a raw OnListener, so no type check
     * ties the two together.
     */
    public interface OnListener<T> {

        void onSelected(BaseDialog dialog, int position, T data);

        /**
         * The default is empty, so implementers only need to supply onSelected.
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
