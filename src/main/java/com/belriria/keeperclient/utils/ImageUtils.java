package com.belriria.keeperclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers for camera frames.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Decodes a camera preview frame (NV21, the preview default) of the given size; null when it
     * cannot be decoded.
     */
    public static Bitmap getBitmapFromByte(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0) {
            return null;
        }
        try {
            // With null strides the NV21 layout is assumed: data must hold width*height*3/2 bytes,
            // for example 460800 for 640x480.
            YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // BitmapFactory cannot read NV21, so the frame goes through a full-quality JPEG first.
            if (!image.compressToJpeg(new Rect(0, 0, width, height), 100, out)) {
                return null;
            }
            byte[] jpeg = out.toByteArray();
            // This is null when the JPEG cannot be decoded.
            return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        } catch (RuntimeException e) {
            LogUtils.err(e.toString());
            return null;
        }
    }

    /**
     * Writes the bitmap to {@code path} (parent folders created) at full quality; true when the
     * file was written.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // An existing parent folder is not an error.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // The stream is closed on every path. PNG ignores the quality value.
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtils.err(e.toString());
            return false;
        }
    }
}
