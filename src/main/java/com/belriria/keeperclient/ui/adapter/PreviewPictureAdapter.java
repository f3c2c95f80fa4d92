/*
 * Shows each string item as a zoomable picture in a PhotoView and leaves loading to GlideAppUtils,
 * which runs again on every bind.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppAdapter;
import com.belriria.keeperclient.base.BaseAdapter;
import com.belriria.keeperclient.http.glide.GlideAppUtils;
import com.github.chrisbanes.photoview.PhotoView;

public final class PreviewPictureAdapter extends AppAdapter<String> {

    public PreviewPictureAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public PreviewPictureAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends BaseAdapter<BaseAdapter<?>.ViewHolder>.ViewHolder {

        private final PhotoView mPhotoView;

        private ViewHolder() {
            super(R.layout.item_preview_picture);
            // The layout's root view must itself be a PhotoView; any other root makes this cast
            // throw ClassCastException when the holder is created.
            mPhotoView = (PhotoView) getItemView();
        }

        @Override
        public void onBindView(int position) {
            // The string item is passed straight through as the image source, so a reused holder
            // simply loads the new item's picture over the old one.
            GlideAppUtils.showGlideLoadImage(getContext(), getItem(position), mPhotoView);
        }
    }
}
