/*
 * Builds a bottom dialog that scans for Bluetooth devices and lets the user pick one of them. The
 * Builder constructor inflates the layout, wires the adapter and starts an HBluetooth scan. Each
 * scan callback adds named devices that are not yet listed to a shared list and pushes that list
 * into the adapter. A row tap stores its position in the adapter. Confirm then hands that position
 * and its item to OnListener.onSelected, and cancel calls onCancel. The adapter binds each row as
 * a BluetoothDevice and hides the user-profile views of the shared row layout.
 */
package com.belriria.keeperclient.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.belriria.keeperclient.http.api.BluetoothModel;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.utils.ToastUtils;
import com.hjy.bluetooth.HBluetooth;
import com.hjy.bluetooth.entity.BluetoothDevice;
import com.hjy.bluetooth.inter.ScanCallBack;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.jessyan.autosize.utils.ScreenUtils;

/**
 *    desc   : 底部竖向菜单选项
 */
public final class BottomVerticalBluetoothDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder>
            implements BaseAdapter.OnItemClickListener {

        /** 列表 */
        private final RecyclerView mRecyclerView;
        /** 取消 */
        private final TextView mCancelView;
        /** 标题 */
        private final TextView mTitleView;
        /** 确定 */
        private final TextView mConfirmView;
        /** 适配器对象 */
        private final VerticalMenuAdapter mAdapter;
        /** 选项监听器 */
        private OnListener mListener;

        /**
         * When true, a cancel press, or a confirm press with a row selected, closes the dialog
         * before the listener is called.
         */
        private boolean mAutoDismiss = true;

        /**
         * Copied into the adapter on every setList call, including the ones made by scan
         * callbacks, so a value set later takes effect on the next list update.
         */
        private int mShowType;

        /**
         * Named devices gathered across all scan callbacks; duplicates are detected with contains,
         * so BluetoothDevice.equals decides what counts as already listed.
         */
        @SuppressWarnings("all")
        private final List<BluetoothDevice> bleDeviceList;

        /**
         * The scan starts here, as soon as the builder is created, so results can arrive before
         * the dialog is shown and before setShowType or setListener is called.
         */
        public Builder(Context context) {
            super(context);

            setContentView(R.layout.dialog_bottom_vertical_bluetooth_menu);
            setAnimStyle(R.style.BottomAnimStyle);
            mCancelView = findViewById(R.id.tv_cancel);
            mTitleView = findViewById(R.id.tv_title);
            mConfirmView = findViewById(R.id.tv_confirm);
            mRecyclerView = findViewById(R.id.rv_privilege_move);

            setOnClickListener(mCancelView, mConfirmView);
            mAdapter = new VerticalMenuAdapter(getContext());
            mAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(mAdapter);
            // The adapter is emptied before any scan result arrives, so the list starts blank.
            mAdapter.clearData();

            bleDeviceList = new ArrayList<>();

            HBluetooth.getInstance().scan(2,new ScanCallBack() {
                @Override
                public void onScanStart() {
                    LogUtils.info("onScanStart: 开始扫描...");
                }

                @Override
                public void onScanning(List<BluetoothDevice> scanResultList, BluetoothDevice scanEntity) {
                    LogUtils.info("onScanning: 扫描中..." + scanResultList.size());
                    if (scanResultList != null && scanResultList.size() > 0) {
                        // 去重
                        for (BluetoothDevice bluetoothDevice : scanResultList) {
                            // The duplicate check runs before the name filter, and setList is
                            // called after each accepted device, so the adapter is refreshed once
                            // for every new named device.
                            if (!bleDeviceList.contains(bluetoothDevice)) {
                                // 过滤没有名称的设备
                                if(!TextUtils.isEmpty(bluetoothDevice.getName())) {
                                    bleDeviceList.add(bluetoothDevice);
                                    setList(bleDeviceList);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorType, String errorMsg) {
                    LogUtils.info("onError-errorType: " + errorType + ", errorMsg: " + errorMsg);
                }

                @Override
                public void onScanFinished(List<BluetoothDevice> scanResultList) {
                    LogUtils.info("onScanFinished: 扫描结束");
                    // 将扫描到的蓝牙设备添加到列表中
                    setList(bleDeviceList);
                }
            });
        }

        /**
         * Works on BluetoothModel items: a new model gets "UNKNOWN" in place of a blank name and
         * is appended, while a model already present only has its signal strength refreshed. The
         * whole list is then redrawn.
         */
        @Deprecated
        public Builder addDeviceList(BluetoothModel bleDevice) {
            List<Object> data = mAdapter.getData();
            if (!data.contains(bleDevice)) {
                String bleName = bleDevice.getBluetoothName();
                bleDevice.setBluetoothName(TextUtils.isEmpty(bleName) ? "UNKNOWN" : bleName);
                mAdapter.addItem(bleDevice);
            } else {
                // 刷新信号强度
                for (BluetoothModel listedDevice : (List<BluetoothModel>) (List) data) {
                    // Only the matching model receives the incoming signal strength.
                    if (listedDevice.equals(bleDevice)) {
                        listedDevice.setRssi(bleDevice.getRssi());
                    }
                }

            }
            mAdapter.notifyDataSetChanged();
            return this;
        }

        @Override
        public Builder setGravity(int gravity) {
            // Centered gravity replaces the bottom slide animation set in the constructor with the
            // scale animation.
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_VERTICAL) {
                setAnimStyle(R.style.ScaleAnimStyle);
            }
            return super.setGravity(gravity);
        }

        public Builder setShowType(int type) {
            mShowType = type;
            return this;
        }

        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        /**
         * Resolves each string resource in order and hands the texts to setList(List); an empty
         * argument gives an empty list.
         */
        public Builder setList(@StringRes int... ids) {
            List<CharSequence> list = new ArrayList<>(ids.length);
            for (int id : ids) {
                list.add(getString(id));
            }
            return setList(list);
        }

        public Builder setList(String... data) {
            return setList(Arrays.asList(data));
        }

        /**
         * 设置列表
         */
        public Builder setList(List data) {
            // Replaces the adapter's whole data set and passes along the show type as it is at
            // this moment.
            mAdapter.setData(data);
            mAdapter.setShowType(mShowType);
            return this;
        }

        /**
         * 设置取消文本
         */
        public Builder setCancel(@StringRes int id) {
            setCancel(getString(id));
            return this;
        }

        /**
         * 设置取消文本
         */
        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            return this;
        }

        /**
         * 设置确定文本
         */
        public Builder setConfirm(@StringRes int id) {
            setConfirm(getString(id));
            return this;
        }

        /**
         * 设置确定文本
         */
        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        /**
         * 设置点击后是否自动关闭对话框
         */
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
            // With auto dismiss on, the dialog closes before the button is handled. A confirm
            // press with nothing selected keeps it open for the hint toast.
            if (mAutoDismiss && (view == mCancelView || mAdapter.getSelectedPosition() != RecyclerView.NO_POSITION)) {
                dismiss();
            }

            if (view == mCancelView) {
                if (mListener != null) {
                    // The dialog has already been dismissed at this point if auto dismiss is on.
                    mListener.onCancel(getDialog());
                }
                return;
            }

            if (view == mConfirmView) {
                int position = mAdapter.getSelectedPosition();
                // RecyclerView.NO_POSITION is the adapter's starting value, so this branch
                // means no row was ever tapped. The hint asks for at least one selection.
                if (position == RecyclerView.NO_POSITION) {
                    // The select_min_hint text is filled in with the number 1.
                    ToastUtils.showToast(String.format(getString(R.string.select_min_hint),1));
                } else {
                    if (mListener != null) {
                        // The item is read from whatever data the adapter holds when confirm is
                        // pressed. Scan updates only add devices at the end, so the tapped
                        // position keeps its device.
                        mListener.onSelected(getDialog(), position, mAdapter.getItem(position));
                    }
                }
                return;
            }
        }

        /**
         * A tap is recorded only when a listener is set. Without a listener the selection stays at
         * NO_POSITION, so confirm always shows the hint toast.
         */
        @Override
        public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            if (mListener != null) {
                mAdapter.setSelectedPosition(position);
            }
        }

        /**
         * Caps the list height at three quarters of the screen height minus 150 pixels. With
         * integer division, a screen height of 1920 gives 1920 / 4 * 3 - 150 = 1290. Once capped,
         * the list's height equals the cap and is no longer greater than it, so the cap stays in
         * place. A shorter list falls back to WRAP_CONTENT. Layout params are reassigned only when
         * the height value actually changes, which avoids extra layout passes.
         */
        public void run() {
            // 重新测量并设置高度
            ViewGroup.LayoutParams layoutParams = mRecyclerView.getLayoutParams();

            // Element 1 of the returned size array is used here as the screen height.
            int maxHeight = ScreenUtils.getScreenSize(getContext())[1] / 4 * 3 - 150;

            if (mRecyclerView.getHeight() > maxHeight) {
                if (layoutParams.height != maxHeight) {
                    layoutParams.height = maxHeight;
                    mRecyclerView.setLayoutParams(layoutParams);
                }
            } else if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mRecyclerView.setLayoutParams(layoutParams);
            }
        }

        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {}
    }

    /**
     * Holds items as Object so the raw list from setList can be stored. The selected position
     * lives here and is used by both row binding and the confirm button.
     */
    private static final class VerticalMenuAdapter extends AppAdapter<Object> {

        /** 选中位置 */
        private int mSelectedPosition = RecyclerView.NO_POSITION;

        /** 显示类型 */
        private int showType;

        private VerticalMenuAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public VerticalMenuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ViewHolder();
        }

        /**
         * 获取选中位置
         */
        public int getSelectedPosition() {
            return mSelectedPosition;
        }

        public void setShowType(int showType) {
            this.showType = showType;
        }

        /**
         * 设置选中位置
         */
        public void setSelectedPosition(int position) {
            // Rebinding every row is needed so the checkbox of the previously chosen row is
            // cleared along with the new one being checked.
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

            /**
             * 头像
             */
            private final RoundedImageView rivUserAvatar;
            /**
             * 角色
             */
            private final AppCompatTextView tvUserRole;
            /**
             * 手机
             */
            private final AppCompatTextView tvUserMobile;

            /**
             * 设备图标
             */
            private final AppCompatImageView ivDeviceIcon;
            /**
             * 设备名称
             */
            private final AppCompatTextView tvDeviceName;

            private final AppCompatCheckBox cbBox;

            private final View divide1;

            private ViewHolder() {
                // item_privilege is a row layout that also contains user avatar, role and mobile
                // views; this holder reuses it for device rows.
                super(R.layout.item_privilege);

                rivUserAvatar = findViewById(R.id.riv_user_avatar);
                tvUserRole = findViewById(R.id.tv_user_role);
                tvUserMobile = findViewById(R.id.tv_user_mobile);
                ivDeviceIcon = findViewById(R.id.iv_device_icon);
                tvDeviceName = findViewById(R.id.tv_device_name);
                cbBox = findViewById(R.id.cb_box);
                divide1 = findViewById(R.id.divide1);
            }

            @Override
            public void onBindView(int position) {
                // Every item must be a BluetoothDevice, as the scan callbacks supply; any other
                // item type fails this cast.
                BluetoothDevice device = (BluetoothDevice)getItem(position);

                // Hides the user-related views every time a row is bound, because recycled holders
                // may come from any earlier binding.
                rivUserAvatar.setVisibility(View.GONE);
                tvUserRole.setVisibility(View.GONE);
                tvUserMobile.setVisibility(View.GONE);
                divide1.setVisibility(View.GONE);

                ivDeviceIcon.setVisibility(View.VISIBLE);
                tvDeviceName.setVisibility(View.VISIBLE);

                ivDeviceIcon.setImageResource(R.mipmap.ic_bluetooth_way);

                String showName = device.getName();

                // The name and the checkbox are updated only for non-empty names. Scan results
                // with empty names are filtered out earlier, so every scanned row reaches this
                // branch.
                if (!TextUtils.isEmpty(showName)) {

                    tvDeviceName.setText(showName);

                    cbBox.setChecked(mSelectedPosition == position);
                }
            }
        }
    }

    /**
     * The Builder stores this listener as a raw type, so onSelected receives the adapter's item
     * as-is. For scanned rows that item is a BluetoothDevice.
     */
    public interface OnListener<T> {

        /**
         * 选择条目时回调
         */
        void onSelected(BaseDialog dialog, int position, T data);

        /**
         * 点击取消时回调
         */
        default void onCancel(BaseDialog dialog) {}
    }
}
