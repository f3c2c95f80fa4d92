/*
 * Shows image paths in a three-column grid, loading each through the app's Glide helper and
 * ticking its checkbox when that path appears in the selection list passed to the constructor.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.http.glide.GlideAppUtils;

import java.util.List;

public final class SelectPictureAdapter extends AppAdapter<String> {

    /**
     * Held by reference and only read here, so changes the caller makes show up once rows are
     * rebound; it must not be null, since binding calls contains on it.
     */
    private final List<String> mSelectImages;
    public SelectPictureAdapter(Context context, List<String> selectImages) {
        super(context);
        mSelectImages = selectImages;
    }
    @NonNull
    @Override
    public SelectPictureAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectPictureAdapter.ViewHolder();
    }
    @Override
    protected RecyclerView.LayoutManager generateDefaultLayoutManager(Context context) {
        return new GridLayoutManager(context, 3);
    }
    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private ViewHolder() {
            super(R.layout.item_select_picture);
        }
        /**
         * Java runs field initializers after the super constructor returns, so these lookups
         * happen only after super(R.layout.item_select_picture) has run.
         */
        private final AppCompatImageView ivImageSelect = findViewById(R.id.iv_image_select);
        private final AppCompatCheckBox cbImageSelect = findViewById(R.id.cb_image_select);
        @Override
        public void onBindView(int position) {
            String itemData = getItem(position);
            GlideAppUtils.showGlideLoadImage(getContext(), itemData, ivImageSelect);
            cbImageSelect.setChecked(mSelectImages.contains(itemData));
        }
    }
}
