/*
 * Lets the user pick one picture from the media store and returns its path to the caller. start
 * opens the screen for a result and turns the returned list into onSelected or onCancel on the
 * listener. initData checks the read permission, asking for it if needed, and then loadPictures
 * queries the media store on a worker thread and posts the paths to the adapter. A tap stores the
 * chosen path in mSelectImages and returns a copy with RESULT_OK. A scroll listener shows or hides
 * a back-to-top button depending on how far down the grid is.
 */
package com.belriria.keeperclient.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.ui.adapter.SelectPictureAdapter;
import com.belriria.keeperclient.utils.LogUtils;
import com.belriria.keeperclient.widget.FloatActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片: a grid of the pictures in the media store, newest first; tapping one selects it and
 * returns its path.
 */
public final class SelectPictureActivity extends AppActivity {

    /**
     * The result extra is written by onPictureClick and read in start's result callback.
     */
    private static final String INTENT_KEY_OUT_IMAGE_LIST = "imageList";
    /**
     * Compared in onRequestPermissionsResult, so only this screen's own request is handled.
     */
    private static final int REQUEST_CODE_PERMISSION = 1024;
    /** Grid rows scrolled past before the back-to-top button shows. */
    private static final int TOP_BUTTON_THRESHOLD = 12;

    /**
     * Opens the picture list; the listener gets the chosen path, or onCancel when the screen is
     * left without a choice.
     */
    public static void start(BaseActivity activity, OnPhotoSelectListener listener) {
        Intent intent = new Intent(activity, SelectPictureActivity.class);
        // The result comes back through the base activity's callback form of
        // startActivityForResult, with no options bundle.
        activity.startActivityForResult(intent, null, (resultCode, data) -> {
            if (listener == null) {
                return;
            }
            // A null intent and a missing extra are both treated as no list.
            ArrayList<String> list = data == null ? null : data.getStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST);
            // A selection needs both RESULT_OK and at least one path. Back, or the finish after a
            // denied permission (which sets no result), ends in onCancel.
            if (resultCode == RESULT_OK && list != null && !list.isEmpty()) {
                listener.onSelected(list);
            } else {
                listener.onCancel();
            }
        });
    }

    private RecyclerView mRecyclerView;
    private AppCompatTextView mEmptyView;
    private FloatActionButton mTopButton;
    /**
     * Remembers the last show or hide call, so the scroll listener acts only when the state really
     * changes.
     */
    private boolean mTopButtonShown;

    /**
     * Passed to the adapter in initView. onPictureClick clears it before adding, so it holds at
     * most one path.
     */
    private final List<String> mSelectImages = new ArrayList<>();
    private SelectPictureAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_picture;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rv_select_picture);
        mEmptyView = findViewById(R.id.tv_select_picture_empty);
        mTopButton = findViewById(R.id.fab_select_picture_top);

        mAdapter = new SelectPictureAdapter(this, mSelectImages);
        mAdapter.setOnItemClickListener((recyclerView, itemView, position) -> onPictureClick(position));
        mRecyclerView.setAdapter(mAdapter);
        // The scroll listener controls the button's visibility; clicks on it reach onClick through
        // setOnClickListener below.
        mRecyclerView.addOnScrollListener(new TopButtonScrollListener());

        setOnClickListener(mTopButton);
    }

    @Override
    protected void initData() {
        String permission = getReadPermission();
        // If the permission is already granted, loading starts at once; otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION) {
            return;
        }
        // An empty grantResults, which happens when the request is interrupted, counts as denied
        // and closes the screen with no result.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            toast(R.string.select_picture_permission_denied);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTopButton) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    private static String getReadPermission() {
        // From Android 13 (TIRAMISU) reading images needs READ_MEDIA_IMAGES instead of the storage
        // read permission, so the running version decides which one is checked and requested.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * Reads the picture paths off the main thread, then shows them.
     */
    private void loadPictures() {
        // The query stats every file, so it runs on a named worker thread; post then passes the
        // list to showPictures, which touches the views.
        new Thread(() -> {
            List<String> pictures = queryPictures();
            post(() -> showPictures(pictures));
        }, "SelectPicture").start();
    }

    private List<String> queryPictures() {
        List<String> pictures = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Only the file path column is read. The SIZE>0 filter drops empty entries, and the
        // DATE_MODIFIED DESC sort puts the newest first.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Images.Media.SIZE + ">0", null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            // A null cursor gives an empty list, which leads to the empty view.
            if (cursor == null) {
                return pictures;
            }
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Entries whose file is gone (deleted, unmounted card) are left out.
                if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                    pictures.add(path);
                }
            }
        } catch (RuntimeException e) {
            // A failed query is logged, and whatever paths were read before it are still returned,
            // so the grid can show a partial or empty list.
            LogUtils.err(e.toString());
        }
        return pictures;
    }

    private void showPictures(List<String> pictures) {
        // The worker can finish after the user has left; in that case the views are not touched.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mAdapter.setData(pictures);
        // The empty view shows only when no readable picture was found.
        mEmptyView.setVisibility(pictures.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onPictureClick(int position) {
        // For example, tapping the third cell makes that path the only entry, replacing any
        // earlier pick, and redraws that cell before the screen closes.
        String path = mAdapter.getItem(position);
        mSelectImages.clear();
        mSelectImages.add(path);
        mAdapter.notifyItemChanged(position);

        Intent intent = new Intent();
        // A copy goes into the intent, so the result no longer depends on the field once the
        // screen finishes.
        intent.putStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST, new ArrayList<>(mSelectImages));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Shows the back-to-top button once the grid is scrolled well down, hides it near the top.
     */
    private final class TopButtonScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Other layout managers have no span count to measure rows with, so the button is left
            // unchanged.
            if (!(layoutManager instanceof GridLayoutManager)) {
                return;
            }
            // For example, with 4 columns the button appears once the first visible cell index
            // reaches 12 × 4 = 48, that is, after twelve full rows.
            boolean farDown = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition()
                    >= TOP_BUTTON_THRESHOLD * ((GridLayoutManager) layoutManager).getSpanCount();
            // Only on a change: each show() queues a delayed fade-in.
            if (farDown && !mTopButtonShown) {
                mTopButtonShown = true;
                mTopButton.show();
            } else if (!farDown && mTopButtonShown) {
                mTopButtonShown = false;
                mTopButton.hide();
            }
        }
    }

    /**
     * Told the chosen picture paths (one here).
     */
    public interface OnPhotoSelectListener {

        /**
         * Called from start's callback only when the list is non-empty.
         */
        void onSelected(List<String> data);

        /**
         * The default does nothing, so callers that ignore cancelling only need to implement
         * onSelected.
         */
        default void onCancel() {
        }
    }
}
