package com.belriria.keeperclient.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Short toasts on the application context. Safe to call from any thread: the toast is shown from
 * the main looper. {@link #init(Application)} must run once at start-up.
 */
public final class ToastUtils {

    private static Application sApplication;
    /**
     * The handler is bound to the main looper when the class loads, so it works from any thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void showToast(@StringRes int id) {
        showToast(checkInit().getString(id));
    }

    public static void showToast(CharSequence text) {
        // The init check runs before the null check, so a missing init fails even for null text.
        final Application application = checkInit();
        if (text == null) {
            return;
        }
        // On the main thread the toast is shown at once. Other threads post it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(application, text, Toast.LENGTH_SHORT).show();
        } else {
            HANDLER.post(() -> Toast.makeText(application, text, Toast.LENGTH_SHORT).show());
        }
    }

    private static Application checkInit() {
        if (sApplication == null) {
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        }
        return sApplication;
    }
}
