/*
 * Displays a conversation as a vertical list that mixes two row layouts: messages whose model
 * reports view type 0 use the incoming layout, and every other value uses the outgoing layout with
 * the user's avatar and nickname. getItemViewType maps each item to a type constant and
 * onCreateViewHolder builds the matching holder. Only the first row shows the welcome text, and
 * only when it is an incoming message. Selection and navigation-listener handling follow the same
 * pattern as the other adapters, starting at index 0.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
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

public final class SmartCustomServiceAdapter extends AppAdapter<DeviceTelephoneChargeModel> implements BaseAdapter.OnItemClickListener {

    /**
     * Only FROM_TYPE_ITEM is tested in onCreateViewHolder; any other view type, not just
     * TO_TYPE_ITEM, produces a ToViewHolder.
     */
    private static final  int FROM_TYPE_ITEM = 0x0000;
    private static final  int TO_TYPE_ITEM = 0x0001;

    private OnNavigationListener mNavigationListener;

    private int mSelectedPosition = 0;

    public SmartCustomServiceAdapter(Context context) {
        super(context);
        setOnItemClickListener(this);
    }
    @NonNull
    @Override
    public BaseAdapter<?>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FROM_TYPE_ITEM) return new FromViewHolder();
        return new ToViewHolder();
    }

    @Override
    public int getItemViewType(int position) {
        // Collapses the model's own type to two values, e.g. 0 gives FROM_TYPE_ITEM while 1 or 2
        // both give TO_TYPE_ITEM.
        return getItem(position).getViewType() == 0 ? FROM_TYPE_ITEM:TO_TYPE_ITEM ;
    }

    @Override
    public int getItemCount() {
        // A null data list yields zero rows, so no row is bound.
        return getData() != null ? getData().size():0;
    }

    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnNavigationListener(OnNavigationListener listener) {
        mNavigationListener = listener;
    }


    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        if (mSelectedPosition == position) {
            return;
        }
        if (mNavigationListener == null) {
            mSelectedPosition = position;
            notifyDataSetChanged();
            return;
        }
        // 跳转选项
        if (mNavigationListener.onNavigationItemSelected(position)) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class FromViewHolder extends AppAdapter<?>.ViewHolder {

        private final AppCompatTextView mTvFromWelcome;
        private final AppCompatTextView mTvFromMessage;
        private FromViewHolder() {
            super(R.layout.item_assistant_from);
            mTvFromWelcome = findViewById(R.id.tv_from_welcome);
            mTvFromMessage = findViewById(R.id.tv_from_message);
        }
        @Override
        public void onBindView(final int position) {
            DeviceTelephoneChargeModel item = getItem(position);
            // Position, not content, decides the welcome text: an incoming message at index 0
            // shows it and all later ones hide it, and GONE removes its space so a recycled holder
            // does not keep it.
            mTvFromWelcome.setVisibility(position == 0? View.VISIBLE:View.GONE);
            mTvFromMessage.setText(item.getContent());
        }
    }

    private final class ToViewHolder extends AppAdapter<?>.ViewHolder {

        private final RoundedImageView mRivToUserAvatar;
        private final AppCompatTextView mTvToUsername;
        private final AppCompatTextView mTvToMessage;
        private ToViewHolder() {
            super(R.layout.item_assistant_to);
            mRivToUserAvatar = findViewById(R.id.riv_to_user_avatar);
            mTvToUsername = findViewById(R.id.tv_to_username);
            mTvToMessage = findViewById(R.id.tv_to_message);
        }
        @Override
        public void onBindView(final int position) {
            DeviceTelephoneChargeModel item = getItem(position);

            // Read from MMKV on every bind with empty-string defaults, so a profile change shows
            // on the next rebind; with no saved values the name is blank and the avatar helper
            // gets an empty path.
            String userImageAvatar = MMKVUtils.get().getString("ImageAvatar", "");
            String userName = MMKVUtils.get().getString("Nickname", "");

            GlideAppUtils.showGlideAvatarImage(getContext(), userImageAvatar, mRivToUserAvatar);
            mTvToUsername.setText(userName);
            mTvToMessage.setText(item.getContent());
        }

    }

}
