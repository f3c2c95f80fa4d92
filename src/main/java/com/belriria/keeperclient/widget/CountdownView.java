package com.belriria.keeperclient.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 验证码倒计时: start() disables the view and counts down from 60, showing "60 s", "59 s"...;
 * at the end the original text comes back and the view is enabled again.
 */
public final class CountdownView extends AppCompatTextView implements Runnable {

    /** Length of the countdown in seconds. */
    private static final int TOTAL_SECONDS = 60;
    private static final String TIME_UNIT = " s";

    /** Text shown before the countdown, restored after it. */
    private CharSequence mRecordText;
    private int mCurrentSecond;
    private boolean mRunning;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts (or restarts) the countdown.
     */
    public void start() {
        // This drops a pending tick, so a restart does not run two ticks per second.
        removeCallbacks(this);
        // When restarting a running countdown, the text now shows a count, so the original text is
        // kept as it is.
        if (!mRunning) {
            mRecordText = getText();
            mRunning = true;
        }
        setEnabled(false);
        mCurrentSecond = TOTAL_SECONDS;
        // The first tick shows "60 s" at once. "1 s" shows after 59 s, and the text comes back
        // after 60 s.
        run();
    }

    /**
     * Ends the countdown at once, restoring the text and enabling the view.
     */
    public void stop() {
        removeCallbacks(this);
        if (mRunning) {
            mRunning = false;
            setText(mRecordText);
        }
        setEnabled(true);
    }

    @Override
    public void run() {
        // The countdown ends on the tick after "1 s".
        if (mCurrentSecond <= 0) {
            stop();
            return;
        }
        setText(mCurrentSecond + TIME_UNIT);
        mCurrentSecond--;
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending tick would hold the view (and its activity) for up to a minute.
        removeCallbacks(this);
        // Detaching does not call stop(): the view keeps its count text and stays disabled until
        // start() or stop().
        super.onDetachedFromWindow();
    }
}
