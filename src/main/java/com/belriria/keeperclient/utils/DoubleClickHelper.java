package com.belriria.keeperclient.utils;

import android.os.SystemClock;

/**
 * Detects a second press (e.g. Back to exit) within a short window of the first.
 */
public final class DoubleClickHelper {

    private static final long WINDOW_MILLIS = 1500;

    /** Time of the last unanswered press, 0 when none. */
    private static long sLastClickTime;

    private DoubleClickHelper() {
    }

    /**
     * True when this call comes within 1.5 s of the previous one; the pair is then used up, so a
     * third press starts over.
     */
    public static synchronized boolean isOnDoubleClick() {
        // Uptime ignores wall-clock changes, so changing the clock between presses has no effect.
        long now = SystemClock.uptimeMillis();
        // 0 marks "no press pending", so the first press never counts as a double press.
        if (sLastClickTime != 0 && now - sLastClickTime < WINDOW_MILLIS) {
            sLastClickTime = 0;
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
