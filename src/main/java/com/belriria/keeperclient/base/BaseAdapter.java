package com.belriria.keeperclient.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter whose view holders bind themselves and report item taps to one listener.
 */
public abstract class BaseAdapter<VH extends BaseAdapter<?>.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mItemClickListener;

    public BaseAdapter(Context context) {
        // Rejected here so the failure shows at construction, not at the first inflate.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        mContext = context;
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        // Final: subclasses bind in ViewHolder.onBindView instead.
        holder.onBindView(position);
    }

    public Context getContext() {
        return mContext;
    }

    @ColorInt
    public int getColor(@ColorRes int id) {
        return ContextCompat.getColor(mContext, id);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Held only while attached. It stays null for holders shown by RecyclerPagerAdapter, so
        // the click listener then gets a null list.
        mRecyclerView = recyclerView;
        // A list with no layout manager of its own gets the adapter's default.
        if (recyclerView.getLayoutManager() == null) {
            RecyclerView.LayoutManager layoutManager = generateDefaultLayoutManager(mContext);
            // A subclass that returns null leaves the list without a layout manager.
            if (layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        mRecyclerView = null;
    }

    /**
     * The layout manager installed when the list has none; a vertical list by default.
     */
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /**
     * Item view bound by position; a tap on it goes to the adapter's item click listener.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Inflates against the attached list when there is one.
         */
        public ViewHolder(@LayoutRes int id) {
            this(inflate(id));
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole item is tappable; a subclass can override onClick for child views.
            itemView.setOnClickListener(this);
        }

        public abstract void onBindView(int position);

        public View getItemView() {
            return itemView;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void onClick(View view) {
            // The layout position is set by bindViewHolder, also when a pager hosts this holder.
            int position = getLayoutPosition();
            // Covers NO_POSITION (-1) for an unbound or removed holder, and positions past the end
            // after data shrank.
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            // Only taps on the item view itself reach the listener.
            if (view == itemView && mItemClickListener != null) {
                mItemClickListener.onItemClick(mRecyclerView, view, position);
            }
        }
    }

    private View inflate(@LayoutRes int id) {
        // Inflated against the attached list (or a throwaway parent) so the root keeps its
        // layout params.
        ViewGroup parent = mRecyclerView != null ? mRecyclerView : new android.widget.FrameLayout(mContext);
        View view = LayoutInflater.from(mContext).inflate(id, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Params made for the throwaway FrameLayout are turned into RecyclerView.LayoutParams so
        // the list accepts the view; inflating against the list already yields those.
        if (mRecyclerView == null && params != null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(params));
        }
        return view;
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
