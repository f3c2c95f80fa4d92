/*
 * Lists DeviceTelephoneChargeModel entries top to bottom with two item layouts, picked from each
 * model's view type. FromViewHolder shows either a usage card or plain text. The usage card
 * carries the locally stored avatar and nickname, data flow, call duration, content and a recharge
 * button. ToViewHolder shows a command view only when the content is present. Row selection is
 * tracked by position and offered to the navigation listener; the same listener also receives
 * recharge button taps.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.action.OnNavigationListener;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.api.DeviceTelephoneChargeModel;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.utils.MMKVUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public final class QueryDeviceAdapter extends AppAdapter<DeviceTelephoneChargeModel> implements BaseAdapter.OnItemClickListener {
    //定义两个常量来标识不同的条目类型
    private static final int FROM_TYPE_ITEM = 0;
    /**
     * getItemViewType returns these ints and onCreateViewHolder compares against them, so the two
     * only need to differ from each other.
     */
    private static final int TO_TYPE_ITEM = 1;
    private OnNavigationListener mNavigationListener;
    // 选中位置
    private int mSelectedPosition = 0;

    public QueryDeviceAdapter(@NonNull Context context) {
        super(context);
        setOnItemClickListener(this);
    }

    @NonNull
    @Override
    public BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //判断当前是哪一个条目的类型，来决定返回哪一个布局
        if (viewType == FROM_TYPE_ITEM) {
            return new FromViewHolder();
        } else {
            return new ToViewHolder();
        }
    }

    /**
     * 重写此方法，根据索引判断是哪个条目类型
     */
    @Override
    public int getItemViewType(int position) {
        DeviceTelephoneChargeModel model = getItem(position);
        // Only a model view type of 0 maps to FROM_TYPE_ITEM; any other value, such as 2, becomes
        // TO_TYPE_ITEM.
        return model.getViewType() == 0 ? FROM_TYPE_ITEM : TO_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero items rather than throwing.
        return getData() != null ? getData().size() : 0;
    }

    @NonNull
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    }

    /**
     * 获取选中位置
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int selectedPosition) {
        // 刷新数据
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * 设置导航条目选中监听
     */
    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }

    /**
     * {@link OnItemClickListener}
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // A tap on the row that is already selected is ignored, and the listener is not consulted.
        if (mSelectedPosition == position) {
            return;
        }
        if (mNavigationListener == null) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        // With a listener set, the selection moves only when it returns true; without one, every
        // tap on a new row moves it.
        if (mNavigationListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an item's id changes whenever items are inserted or
        // removed ahead of it.
        return position;
    }

    /**
     * 来自IOT设备的消息
     */
    private final class FromViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
        // 时间
        private final AppCompatTextView mTvFromDate;
        // 用户头像
        private final RoundedImageView mRivFromUserAvatar;
        // 用户昵称
        private final AppCompatTextView mTvFromUsername;

        private final LinearLayoutCompat mLlFromDataFlow;
        // 数据流量
        private final AppCompatTextView mTvFromDataFlow;
        // 通话时长
        private final AppCompatTextView mTvFromCallDuration;
        // 通话内容
        private final AppCompatTextView mTvFromContent;
        private final AppCompatTextView mTvFromPhoneRecharge;
        // 消息内容
        private final AppCompatTextView mTvFromMessage;

        private FromViewHolder() {
            super(R.layout.item_query_device_from);
            mTvFromDate = findViewById(R.id.tv_from_date);
            mRivFromUserAvatar = findViewById(R.id.riv_from_user_avatar);
            mTvFromUsername = findViewById(R.id.tv_from_username);
            mLlFromDataFlow = findViewById(R.id.ll_from_data_flow);
            mTvFromDataFlow = findViewById(R.id.tv_from_data_flow);
            mTvFromCallDuration = findViewById(R.id.tv_from_call_duration);
            mTvFromContent = findViewById(R.id.tv_from_content);
            mTvFromPhoneRecharge = findViewById(R.id.tv_from_phone_recharge);
            mTvFromMessage = findViewById(R.id.tv_from_message);
        }

        @Override
        public void onBindView(final int position) {
            DeviceTelephoneChargeModel model = getItem(position);

            // Message type 0 shows the usage card and hides the plain message; any other value
            // shows only the plain message text.
            if (model.getMessageType() == 0) {
                mLlFromDataFlow.setVisibility(View.VISIBLE);
                mTvFromMessage.setVisibility(View.GONE);
                // Avatar and nickname are read from the local key-value store, not from the model,
                // so every usage card shows the same user; missing keys give empty strings.
                String avatar = MMKVUtils.get().getString("ImageAvatar", "");
                String nickname = MMKVUtils.get().getString("Nickname", "");
                // 加载本人用户头像
                GlideAppUtils.showGlideAvatarImage(getContext(), avatar, mRivFromUserAvatar);
                mTvFromUsername.setText(nickname);
                // Example: a data flow of 512 and a call duration of 30 show as 流量：512M and
                // 通话时长：30分钟.
                mTvFromDataFlow.setText("流量：" + model.getDateFlow() + "M");
                mTvFromCallDuration.setText("通话时长：" + model.getCallDuration() + "分钟");
                mTvFromContent.setText(model.getContent());

                // 话费充值的点击事件
                mTvFromPhoneRecharge.setOnClickListener(v -> {
                    if (mNavigationListener != null) {
                        mNavigationListener.onNavigationItemSelected(position);
                    }
                });

            } else {
                mLlFromDataFlow.setVisibility(View.GONE);
                mTvFromMessage.setVisibility(View.VISIBLE);
                mTvFromMessage.setText(model.getContent());
            }
        }
    }

    /**
     * 用户发送给设备的消息
     */
    private final class ToViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {
        // 发送的命令
        private final AppCompatTextView mTvToCommand;
        // 用户头像
        private final RoundedImageView mRivToUserAvatar;
        // 用户名
        private final AppCompatTextView mTvToUsername;
        // 消息内容
        private final AppCompatTextView mTvToMessage;

        private ToViewHolder() {
            super(R.layout.item_query_device_to);
            mTvToCommand = findViewById(R.id.tv_to_command);
            mRivToUserAvatar = findViewById(R.id.riv_to_user_avatar);
            mTvToUsername = findViewById(R.id.tv_to_username);
            mTvToMessage = findViewById(R.id.tv_to_message);

        }

        @Override
        public void onBindView(int position) {
            DeviceTelephoneChargeModel model = getItem(position);
            // The command view is shown only when content is non-empty; both null and empty
            // content hide it.
            mTvToCommand.setVisibility(TextUtils.isEmpty(model.getContent()) ? View.GONE : View.VISIBLE);
        }
    }
}
