/*
 * Encodes text into a QR code with zxing and paints its module matrix into a bitmap pixel by
 * pixel. It returns null rather than throwing when the input or the encoding fails.
 */
package com.belriria.keeperclient.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code images (zxing).
 */
public final class QrCodeUtils {

    private QrCodeUtils() {
    }

    /**
     * A black-on-white QR code of the text at the given size; null when it cannot be encoded
     * (e.g. empty text).
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        // Empty text or a non-positive size is rejected before zxing is called.
        if (content == null || content.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // The margin is counted in modules, so one leaves a thin white border around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The matrix size is read back rather than assumed, because zxing may return a matrix
            // larger than the requested size.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            LogUtils.err(e.toString());
            return null;
        }
    }
}
