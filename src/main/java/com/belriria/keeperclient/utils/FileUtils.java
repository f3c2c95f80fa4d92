package com.belriria.keeperclient.utils;

import android.content.Context;

import java.io.File;

/**
 * App cache folders.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Path of the folder for cached pictures (created if missing), inside the app's cache.
     */
    public static String getImageCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "image");
        // Checking exists first keeps an already existing folder from being logged as a failure.
        // The path is returned even when creation fails.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.err("cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes everything in the app's internal and external cache folders (the folders stay).
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        // This is null when shared storage is not available.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        // This is null when dir is not a folder or cannot be read.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // File.delete fails on a folder that still has files, so the folder is emptied first.
            if (file.isDirectory()) {
                deleteContents(file);
            }
            if (!file.delete()) {
                LogUtils.err("cannot delete " + file);
            }
        }
    }
}
