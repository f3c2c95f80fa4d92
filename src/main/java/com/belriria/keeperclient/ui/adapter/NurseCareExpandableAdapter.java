/*
 * Feeds an expandable list whose groups are VideoModel.DataBeanModel headlines and whose children
 * are the care-moment records in each group's getChilds list. setAdapterData swaps the backing
 * list. The count methods treat a missing list, or a missing child list, as empty, and the view
 * methods reuse recycled rows through holders stored in the view tag. Each child row shows a
 * title, a type icon, a formatted start time and an image loaded with Glide.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.http.api.QueryCareMomentApi;
import com.belriria.keeperclient.http.api.VideoModel;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.belriria.keeperclient.utils.DateUtils;

import java.util.List;

public final class NurseCareExpandableAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Read by every count, getter and view method; it is null until setAdapterData is called.
     */
    private List<VideoModel.DataBeanModel> mDataList;

    public NurseCareExpandableAdapter(@NonNull Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is stored and no change is signalled, so notifyDataSetChanged must be
     * called afterwards for a list already on screen to refresh.
     */
    public void setAdapterData(List<VideoModel.DataBeanModel> list) {
        mDataList = list;
    }

    @Override
    public int getGroupCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when no data is set or the group's child list is null, so such a group expands to
        // nothing.
        int count = 0;
        if (mDataList != null){
            List<QueryCareMomentApi.QueryCareMomentModel.DataBeanModel> childs = mDataList.get(groupPosition).getChilds();
            if (childs != null) {
                count = childs.size();
            }
        }
        return count;
    }

    @Override
    public VideoModel.DataBeanModel getGroup(int groupPosition) {
        // Assumes data is set and groupPosition is below getGroupCount; otherwise List.get throws,
        // or a NullPointerException occurs.
        return mDataList.get(groupPosition);
    }

    @Override
    public QueryCareMomentApi.QueryCareMomentModel.DataBeanModel getChild(int groupPosition, int childPosition) {
        return mDataList.get(groupPosition).getChilds().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, so ids are not stable: expansion state follows position, not
        // data, if the list is reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child in every group reports id 0, so child ids cannot tell children apart.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewGroup) {
        GroupViewHolder holder = null;
        // A null v means no recycled row is available, so a new row is inflated and its holder is
        // stored as the tag. A recycled row brings back its holder and skips the findViewById
        // lookups.
        if (v == null) {
            v = mInflater.inflate(R.layout.item_group_headline,viewGroup,false);
            holder = new GroupViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }
        VideoModel.DataBeanModel dataBeanModel = getGroup(groupPosition);
        holder.tvHeadlineName.setText(dataBeanModel.getGroupName());
        // The arrow gets the same down image for every group; isExpanded is not consulted.
        holder.ivArrows.setImageResource(R.mipmap.ic_arrows_down_solid);
        return v;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View v, ViewGroup viewGroup) {
        ChildViewHolder holder = null;
        if (v == null) {
            v = mInflater.inflate(R.layout.item_child_content, viewGroup, false);
            holder = new ChildViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ChildViewHolder) v.getTag();
        }
        QueryCareMomentApi.QueryCareMomentModel.DataBeanModel childData = getChild(groupPosition, childPosition);

        holder.tvContent.setText(childData.getTitle());

        String  type = childData.getType();
        int statusDrawable = R.mipmap.ic_all_nurse_gray;
        // Known types pick their own icon, e.g. "call" gives ic_call_gray. Any other value keeps
        // ic_all_nurse_gray, including null, because TextUtils.equals accepts null.
        if (TextUtils.equals("someone",type)) {
            statusDrawable = R.mipmap.ic_someone_nurse_gray;
        } else if(TextUtils.equals("nightgetup",type)){
            statusDrawable = R.mipmap.ic_night_wake_gray;
        } else if(TextUtils.equals("call",type)){
            statusDrawable = R.mipmap.ic_call_gray;
        } else if(TextUtils.equals("signsexception",type)){
            statusDrawable = R.mipmap.ic_body_abnormal_gray;
        }

        holder.ivStatus.setImageResource(statusDrawable);
        holder.potBg.setBackgroundResource(R.drawable.hollow_cyan_shape);

        holder.tvDate.setText(DateUtils.convertTime(childData.getStartTime()));
        // mContext is kept for this Glide load, which fills ivPicture from the record's image.
        GlideAppUtils.showGlideLoadImage(mContext, childData.getImg(), holder.ivPicture);

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows be clicked and reported to a child click listener.
        return true;
    }

    /**
     * Caches the child row's views once per inflated row, so rebinding avoids repeated
     * findViewById calls.
     */
    public static class ChildViewHolder {

        private final View potBg;
        private final AppCompatTextView tvContent;
        private final AppCompatImageView ivStatus;
        private final AppCompatTextView tvDate;
        private final AppCompatImageView ivPicture;

        public ChildViewHolder(View view) {
            potBg = view.findViewById(R.id.pot_bg);
            tvContent = view.findViewById(R.id.tv_content);
            ivStatus = view.findViewById(R.id.iv_status);
            tvDate = view.findViewById(R.id.tv_date);
            ivPicture = view.findViewById(R.id.iv_picture);
        }
    }

    public static class GroupViewHolder {

        private final AppCompatTextView tvHeadlineName;
        private final AppCompatImageView ivArrows;

        public GroupViewHolder(View view) {
            tvHeadlineName = view.findViewById(R.id.tv_headline_name);
            ivArrows = view.findViewById(R.id.iv_arrows);
        }
    }

}
