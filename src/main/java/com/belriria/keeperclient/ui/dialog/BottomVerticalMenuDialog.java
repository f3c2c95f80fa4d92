/*
 * Shows a bottom dialog with a title, cancel and confirm buttons and a vertical list in which
 * tapping a row checks it, and confirm reports the checked position and item to a listener. The
 * Builder owns the views and a private adapter. setList hands the data to the adapter together
 * with the current show type, then registers a one-shot layout listener. After layout, that
 * listener posts a height check that caps the list below three quarters of the screen. The show
 * type picks how rows are bound: 1 expects WifiModel items, 2 BluetoothDevice items, and any other
 * value BottomMenuItemModel items.
 */
package com.belriria.keeperclient.ui.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.Gravity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.aop.SingleClick;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.base.BaseDialog;
import com.belriria.keeperclient.http.api.BottomMenuItemModel;
import com.belriria.keeperclient.http.api.WifiModel;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

/**
 * 底部竖向列表显示弹窗
 */
public final class BottomVerticalMenuDialog {

    /**
     * The builder is its own row-click listener, layout-change listener and posted task, so the
     * list sizing in run needs no extra objects.
     */
    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener,
            View.OnLayoutChangeListener,
            Runnable {

        private final TextView mCancelView;
        private final TextView mTitleView;
        private final TextView mConfirmView;
        private final RecyclerView mRecyclerView;

        private final VerticalMenuAdapter mAdapter;

        private boolean mAutoDismiss = true;
        private OnListener mListener;

        /**
         * The show type is copied into the adapter only inside setList, so setShowType has to be
         * called before setList to take effect.
         */
        private int mShowType;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_bottom_vertical_menu);
            setAnimStyle(R.style.BottomAnimStyle);

            mCancelView = findViewById(R.id.tv_cancel);
            mTitleView = findViewById(R.id.tv_title);
            mConfirmView = findViewById(R.id.tv_confirm);
            mRecyclerView = findViewById(R.id.rv_privilege_move);

            setOnClickListener(mCancelView, mConfirmView);

            mAdapter = new VerticalMenuAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mAdapter);
        }

        @Override
        public Builder setGravity(int gravity) {
            // A centred dialog swaps the bottom slide animation set in the constructor for a scale
            // animation; every other gravity keeps the slide.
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

        /**
         * 设置显示类型
         */
        public Builder setShowType(int showType) {
            this.mShowType = showType;
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        /**
         * 设置列表数据
         */
        public Builder setList(@StringRes int... ids) {
            // Each string resource id is resolved in the given order, and the resulting strings
            // replace the adapter's data through the List overload.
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
         * The list is raw: every element must match the type that the current show type's binder
         * casts to, or binding throws ClassCastException.
         */
        public Builder setList(List data) {
            mAdapter.setData(data);
            mAdapter.setShowType(mShowType);

            // After the list's next layout, onLayoutChange runs once and schedules the height
            // check for the new data.
            mRecyclerView.addOnLayoutChangeListener(this);
            return this;
        }

        /**
         * 设置取消按钮的文本
         */
        public Builder setCancel(@StringRes int id) {
            return setCancel(getString(id));
        }

        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        /**
         * 设置确定按钮文本
         */
        public Builder setConfirm(@StringRes int id) {
            return setConfirm(getString(id));
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        /**
         * 设置点击按钮后是否自动关闭
         */
        public Builder setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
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
            // With auto dismiss on, the dialog closes before the confirm check, except on a confirm
            // with no selection, which keeps it open for the hint toast.
            if (mAutoDismiss && (view == mCancelView || mAdapter.getSelectedPosition() != RecyclerView.NO_POSITION)) {
                dismiss();
            }

            if (view == mCancelView) {
                if (mListener != null) {
                    mListener.onCancel(getDialog());
                }
            } else if (view == mConfirmView) {
                int selectedPosition = mAdapter.getSelectedPosition();
                // NO_POSITION is the adapter's initial value and means no row has been tapped yet.
                if (selectedPosition == RecyclerView.NO_POSITION) {
                    // The hint string takes a number, which is filled with 1 here, the minimum
                    // count of rows to pick.
                    ToastUtils.showToast(String.format(getString(R.string.select_min_hint), 1));
                    return;
                }
                if (mListener != null) {
                    // The item at the checked position is passed to the listener unchecked,
                    // because the listener is held as a raw type.
                    mListener.onSelected(getDialog(), selectedPosition, mAdapter.getItem(selectedPosition));
                }
            }
        }

        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            // The selection is only recorded when a listener is set; without one, confirm always
            // sees NO_POSITION.
            if (mListener != null) {
                mAdapter.setSelectedPosition(position);
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The listener removes itself before posting, because run may call setLayoutParams,
            // which lays the list out again; staying registered would repeat the check after every
            // layout.
            mRecyclerView.removeOnLayoutChangeListener(this);
            // 布局完成后再计算列表高度
            post(this);
        }

        @Override
        public void run() {
            final ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();
            // 需要判断是否超过屏幕的四分之三
            int maxHeight = (ScreenUtils.getScreenSize(getContext())[1] / 4 * 3) - 150;
            // A list taller than the cap is fixed at the cap and scrolls. A shorter one goes back
            // to WRAP_CONTENT so it can shrink again. The equality checks skip setLayoutParams,
            // and the relayout it triggers, when nothing changes.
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

    /**
     * T is the item type handed back on confirm; onCancel has an empty default, so only onSelected
     * has to be implemented.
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

        default void onCancel(BaseDialog dialog) {
        }
    }

    /**
     * Holds the rows, the show type that selects the binding branch, and a single checked
     * position.
     */
    private static final class VerticalMenuAdapter extends AppAdapter<Object> {

        private int showType;

        /**
         * Starts at NO_POSITION, so no row is checked until one is tapped.
         */
        private int mSelectedPosition = RecyclerView.NO_POSITION;

        private VerticalMenuAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder();
        }

        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        /**
         * Rebinding every row is needed so the previously checked row's box clears while the new
         * one is checked, which keeps at most one box checked.
         */
        public void setSelectedPosition(int position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        /**
         * One row layout holds both the member views (avatar, role, mobile) and the device views
         * (icon, name). Each branch shows one set and hides the other, since a recycled row may
         * keep the visibility set by an earlier bind.
         */
        private final class ViewHolder extends BaseAdapter<?>.ViewHolder {
            //成员
            private final RoundedImageView rivUserAvatar = findViewById(R.id.riv_user_avatar);
            private final AppCompatTextView tvUserRole = findViewById(R.id.tv_user_role);
            private final AppCompatTextView tvUserMobile = findViewById(R.id.tv_user_mobile);
            //灯具
            private final AppCompatImageView ivDeviceIcon = findViewById(R.id.iv_device_icon);
            private final AppCompatTextView tvDeviceName = findViewById(R.id.tv_device_name);

            private final AppCompatCheckBox cbBox = findViewById(R.id.cb_box);
            private final View divide1 = findViewById(R.id.divide1);

            private ViewHolder() {
                super(R.layout.item_privilege);
            }

            @Override
            public void onBindView(int position) {
                //1Wi-Fi、2蓝牙、其他为成员
                switch (showType) {
                    case 1:
                        WifiModel wifiModel = (WifiModel) getItem(position);
                        //修改标题头像布局
                        rivUserAvatar.setVisibility(View.GONE);
                        tvUserRole.setVisibility(View.GONE);
                        tvUserMobile.setVisibility(View.GONE);
                        divide1.setVisibility(View.GONE);
                        //显示灯具wifi
                        ivDeviceIcon.setVisibility(View.VISIBLE);
                        tvDeviceName.setVisibility(View.VISIBLE);
                        ivDeviceIcon.setImageResource(R.mipmap.ic_wifi_way);
                        // The state is appended in parentheses unless it equals the literal
                        // checked here; for example, name "Home" with that state shows just
                        // "Home", and with any other state "S" shows "Home(S)".
                        String name = wifiModel.getWifiName() + (TextUtils.equals("未连接", wifiModel.getState()) ? "" : "(" + wifiModel.getState() + ")");
                        tvDeviceName.setText(name);
                        break;
                    case 2:
                        //bluetooth
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) getItem(position);
                        //修改标题头像布局
                        rivUserAvatar.setVisibility(View.GONE);
                        tvUserRole.setVisibility(View.GONE);
                        tvUserMobile.setVisibility(View.GONE);
                        divide1.setVisibility(View.GONE);
                        //显示灯具
                        ivDeviceIcon.setVisibility(View.VISIBLE);
                        tvDeviceName.setVisibility(View.VISIBLE);
                        //蓝牙
                        ivDeviceIcon.setImageResource(R.mipmap.ic_bluetooth_way);
                        // getName can return null for a device, which the empty check below
                        // covers.
                        String deviceName = bluetoothDevice.getName();
                        // An empty or null name clears the text a recycled row had.
                        if (!TextUtils.isEmpty(deviceName)) {
                            tvDeviceName.setText(deviceName);
                        } else {
                            tvDeviceName.setText(null);
                        }
                        break;
                    // Show type 4 and every unlisted value share the member-row binding.
                    case 4:
                    default:
                        BottomMenuItemModel itemModel = (BottomMenuItemModel) getItem(position);
                        //修改标题头像布局
                        GlideAppUtils.showGlideAvatarImage(getContext(), itemModel.getAvatarUrl(), rivUserAvatar);
                        tvUserRole.setText(itemModel.getMenuName());
                        tvUserMobile.setText(itemModel.getMobile());
                        rivUserAvatar.setVisibility(View.VISIBLE);
                        tvUserRole.setVisibility(View.VISIBLE);
                        tvUserMobile.setVisibility(View.VISIBLE);
                        //隐藏灯具wifi
                        ivDeviceIcon.setVisibility(View.GONE);
                        tvDeviceName.setVisibility(View.GONE);
                        //分割线
                        if (position == 0) {
                            divide1.setVisibility(getCount() == 1 ? View.GONE : View.VISIBLE);
                        } else if (position == getCount() - 1) {
                            divide1.setVisibility(View.GONE);
                        } else {
                            divide1.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // This runs for every show type, so each bind resets the box from the adapter's
                // single selection.
                cbBox.setChecked(mSelectedPosition == position);
            }
        }
    }
}
