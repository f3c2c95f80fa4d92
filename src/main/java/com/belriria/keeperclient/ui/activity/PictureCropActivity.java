/*
 * Crops a picture on a worker thread and hands the outcome back to the caller as an activity
 * result. start packs the source path and the ratio into the intent, then turns the returned code
 * and extras into one OnCropListener call. initData runs crop and save off the main thread: crop
 * decodes a downsampled copy, turns it upright and cuts out the centred area, and save writes it
 * as a JPEG. onCropFinished then shows the preview or the error, sets the result and finishes.
 */
package com.belriria.keeperclient.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.app.AppActivity;
import com.belriria.keeperclient.base.BaseActivity;
import com.belriria.keeperclient.utils.FileUtils;
import com.belriria.keeperclient.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪图片: cuts the largest centred area of the given aspect ratio out of a picture (upright, as
 * its EXIF orientation says), saves it as a JPEG in the app's image cache and returns its Uri and
 * file name. Done in the app, so no crop app is needed.
 */
public final class PictureCropActivity extends AppActivity {

    /**
     * Extra keys shared by start and the result intent: the three IN keys travel to this screen
     * and the three OUT keys come back.
     */
    private static final String INTENT_KEY_IN_SOURCE_PATH = "sourcePath";
    private static final String INTENT_KEY_IN_CROP_RATIO_X = "cropRatioX";
    private static final String INTENT_KEY_IN_CROP_RATIO_Y = "cropRatioY";
    private static final String INTENT_KEY_OUT_FILE_URI = "fileUri";
    private static final String INTENT_KEY_OUT_FILE_NAME = "fileName";
    private static final String INTENT_KEY_OUT_ERROR = "error";

    /** Result code of a failed crop. */
    private static final int RESULT_ERROR = -2;
    /** Longest side the source is decoded at, which bounds the memory used. */
    private static final int MAX_DECODE_SIZE = 2048;
    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 90;

    /**
     * @param cropRatioX width part of the aspect ratio (e.g. 1 of 1:1); 0 keeps the whole picture
     * @param cropRatioY height part of the aspect ratio
     */
    public static void start(BaseActivity activity, File file, int cropRatioX, int cropRatioY, OnCropListener listener) {
        Intent intent = new Intent(activity, PictureCropActivity.class);
        intent.putExtra(INTENT_KEY_IN_SOURCE_PATH, file.getPath());
        intent.putExtra(INTENT_KEY_IN_CROP_RATIO_X, cropRatioX);
        intent.putExtra(INTENT_KEY_IN_CROP_RATIO_Y, cropRatioY);
        // The lambda runs when this screen returns, with its result code and intent, and picks the
        // listener method to call; a null listener ignores the result.
        activity.startActivityForResult(intent, null, (resultCode, data) -> {
            if (listener == null) {
                return;
            }
            // Success needs both RESULT_OK and a Uri extra; RESULT_OK without a Uri falls through
            // and ends in onCancel.
            if (resultCode == RESULT_OK && data != null) {
                Uri fileUri = data.getParcelableExtra(INTENT_KEY_OUT_FILE_URI);
                if (fileUri != null) {
                    listener.onSucceed(fileUri, data.getStringExtra(INTENT_KEY_OUT_FILE_NAME));
                    return;
                }
            }
            // RESULT_ERROR is -2, apart from RESULT_OK (-1) and RESULT_CANCELED (0); without an
            // intent the details passed are null.
            if (resultCode == RESULT_ERROR) {
                listener.onError(data == null ? null : data.getStringExtra(INTENT_KEY_OUT_ERROR));
                return;
            }
            listener.onCancel();
        });
    }

    private AppCompatImageView mPreviewView;
    private AppCompatTextView mMessageView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_picture_crop;
    }

    @Override
    protected void initView() {
        mPreviewView = findViewById(R.id.iv_crop_preview);
        mMessageView = findViewById(R.id.tv_crop_message);
    }

    @Override
    protected void initData() {
        final String sourcePath = getString(INTENT_KEY_IN_SOURCE_PATH);
        final int ratioX = getInt(INTENT_KEY_IN_CROP_RATIO_X);
        final int ratioY = getInt(INTENT_KEY_IN_CROP_RATIO_Y);
        // Decoding, rotating, cutting and compressing run on this thread so the main thread stays
        // free.
        new Thread(() -> {
            File output = null;
            String error = null;
            Bitmap bitmap = null;
            try {
                bitmap = crop(sourcePath, ratioX, ratioY);
                output = save(bitmap);
            } catch (IOException | RuntimeException e) {
                LogUtils.err(e.toString());
                // IOException messages are the strings thrown in crop and save, or the stream's
                // own message; any RuntimeException shows the generic read error instead.
                error = e instanceof IOException ? e.getMessage() : getString(R.string.picture_crop_error_read);
            }
            final File result = output;
            final String details = error;
            final Bitmap preview = bitmap;
            // onCropFinished touches views, so it goes through post instead of running on this
            // worker thread.
            post(() -> onCropFinished(preview, result, details));
        }, "PictureCrop").start();
    }

    private void onCropFinished(Bitmap preview, File output, String error) {
        // The screen may have been left while the worker ran; then no result is set and it does
        // not finish again.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Intent intent = new Intent();
        if (output == null) {
            mMessageView.setText(error);
            intent.putExtra(INTENT_KEY_OUT_ERROR, error);
            setResult(RESULT_ERROR, intent);
        } else {
            mMessageView.setText(null);
            mPreviewView.setImageBitmap(preview);
            intent.putExtra(INTENT_KEY_OUT_FILE_URI, Uri.fromFile(output));
            intent.putExtra(INTENT_KEY_OUT_FILE_NAME, output.getName());
            setResult(RESULT_OK, intent);
        }
        // Every outcome that reaches this point finishes the screen, so the caller gets either a
        // file or an error.
        finish();
    }

    /**
     * Decodes the picture upright and cuts the centred area of ratio x:y out of it.
     */
    private Bitmap crop(String sourcePath, int ratioX, int ratioY) throws IOException {
        // A missing path or a directory fails before any decoding.
        if (TextUtils.isEmpty(sourcePath) || !new File(sourcePath).isFile()) {
            throw new IOException(getString(R.string.picture_crop_error_read));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decode(sourcePath, options);
        // A size of zero or less means BitmapFactory could not read the file as a picture.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException(getString(R.string.picture_crop_error_read));
        }
        int sampleSize = 1;
        // Doubles the sample size until the longest side fits: 5000 x 3000 gives 5000 > 2048, then
        // 2500 > 2048, then 1250, so sampleSize is 4 and the result is about 1250 x 750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap source = decode(sourcePath, options);
        if (source == null) {
            throw new IOException(getString(R.string.picture_crop_error_read));
        }

        // Rotation happens after decoding, so the width and height read below are those of the
        // upright picture.
        int degrees = readRotation(sourcePath);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            // createBitmap can return the source itself, so the source is recycled only when a new
            // bitmap has replaced it.
            if (rotated != source) {
                source.recycle();
            }
            source = rotated;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        // A ratio part of 0 or less keeps the whole upright picture.
        if (ratioX <= 0 || ratioY <= 0) {
            return source;
        }
        int cropWidth = width;
        int cropHeight = height;
        // Compares width/height with ratioX/ratioY by cross-multiplying in long to avoid overflow;
        // for 1250 x 750 at 1:1, 1250 > 750, so cropWidth becomes 750 and 250 pixels are cut from
        // each side.
        if ((long) width * ratioY > (long) height * ratioX) {
            // Wider than the ratio: the sides are cut.
            cropWidth = (int) ((long) height * ratioX / ratioY);
        } else {
            // Taller than the ratio: top and bottom are cut.
            cropHeight = (int) ((long) width * ratioY / ratioX);
        }
        // Keeps each size at one pixel or more: a 10 x 1 picture at 1:100 gives 1 * 1 / 100 = 0,
        // raised to 1, because createBitmap needs positive sizes.
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        // A picture already at the ratio is returned without a copy.
        if (cropWidth == width && cropHeight == height) {
            return source;
        }
        // The offsets centre the area; an odd leftover puts the extra pixel on the right or at the
        // bottom.
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (cropped != source) {
            source.recycle();
        }
        return cropped;
    }

    /**
     * Closes the stream after each pass; with inJustDecodeBounds set, the result is null and only
     * options is filled.
     */
    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        try (InputStream inputStream = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(inputStream, null, options);
        }
    }

    /**
     * Clockwise degrees the picture must be turned to stand upright.
     */
    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Other values, the mirrored orientations among them, give 0 and leave the picture
                // as decoded.
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            // EXIF data that cannot be read counts as upright.
            return 0;
        }
    }

    private File save(Bitmap bitmap) throws IOException {
        // Names the file by the current time in milliseconds, in the directory that FileUtils
        // gives.
        File file = new File(FileUtils.getImageCacheDir(this), "CROP_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream outputStream = new FileOutputStream(file)) {
            // compress returns false instead of throwing, so that case is turned into an
            // exception.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)) {
                throw new IOException(getString(R.string.picture_crop_error_save));
            }
        } catch (IOException e) {
            // The catch also takes the exception thrown just above: the partial file is removed,
            // and the save message is thrown with the cause kept.
            file.delete();
            throw new IOException(getString(R.string.picture_crop_error_save), e);
        }
        return file;
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that the fade pair replaces the default closing
        // animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Told how the crop ended.
     */
    public interface OnCropListener {

        /**
         * @param fileUri  the cropped JPEG
         * @param fileName its file name
         */
        void onSucceed(Uri fileUri, String fileName);

        /**
         * @param details why it failed
         */
        void onError(String details);

        /**
         * The screen was left before the crop ended.
         */
        default void onCancel() {
        }
    }
}
