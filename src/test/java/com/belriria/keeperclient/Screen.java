package com.belriria.keeperclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper: waits for the app's main looper and reads what a screen shows. */
public final class Screen {

    private Screen() {
    }

    /** Runs the main looper until the condition holds (OkHttp answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 10 s limit. The 20 ms sleep between rounds gives OkHttp threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Answers posted to the main looper run only when the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until no request of the app is in flight and every answer has run. */
    public static void waitForRequests() throws Exception {
        okhttp3.Dispatcher dispatcher = com.hjq.http.EasyConfig.getInstance().getClient().dispatcher();
        // An idle looper is needed too: a call can end while its callback is still queued.
        waitFor(() -> dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lets delayed posts up to the given time run. */
    public static void idleFor(long millis) {
        // Advances the looper clock by millis, running the posts that fall due within it.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Taps a view as a user would after a pause: @SingleClick drops a repeat of the last tap within 1 s. */
    public static void tap(View view) {
        // Clears the aspect's last tag, so this tap is never dropped as a repeat.
        com.belriria.keeperclient.aop.SingleClickAspect.ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(
                com.belriria.keeperclient.aop.SingleClickAspect.aspectOf(), null);
        view.performClick();
    }

    /** The dialog that shows on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so it counts only while showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The root view on top: the showing dialog's, else the activity's. */
    public static View top(Activity activity) {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The visible texts of a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden subtree adds nothing, even where its children are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are blank after trimming are skipped.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws a view tree into a PNG file (needs @GraphicsMode(NATIVE)). */
    public static void savePng(View view, File file) throws Exception {
        // A view that has not been laid out is 0 wide. 1080x1920 is used then.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
