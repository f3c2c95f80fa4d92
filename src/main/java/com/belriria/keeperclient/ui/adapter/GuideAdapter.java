/*
 * Supplies a fixed sequence of three guide images; each item is a drawable resource id that is
 * bound into the page's single image view.
 */
package com.belriria.keeperclient.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppAdapter;

public final class GuideAdapter extends AppAdapter<Integer> {

    public GuideAdapter(@NonNull Context context) {
        super(context);
        // Items are added in display order, so ic_guide1 shows at position 0.
        addItem(R.mipmap.ic_guide1);
        addItem(R.mipmap.ic_guide2);
        addItem(R.mipmap.ic_guide3);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder();
    }

    private final class ViewHolder extends AppAdapter<?>.ViewHolder {

        private final AppCompatImageView ivShowGuide = findViewById(R.id.iv_show_guide);

        private ViewHolder() {
            super(R.layout.item_guide);
        }

        @Override
        public void onBindView(int position) {
            // The Integer item is unboxed to the resource id passed to setImageResource.
            ivShowGuide.setImageResource(getItem(position));
        }
    }
}
