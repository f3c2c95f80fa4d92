/*
 * Writes info and error lines to the Android log under one fixed tag.
 */
package com.belriria.keeperclient.utils;

import android.util.Log;

/**
 * App log lines, all under one tag.
 */
public final class LogUtils {

    private static final String TAG = "KeeperClient";

    private LogUtils() {
    }

    public static void info(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void err(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
