package com.belriria.keeperclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 开关按钮: a rounded track with a round thumb, the thumb on the right and the track coloured
 * when checked, on the left over a grey track when not. A click toggles it while enabled; a
 * disabled switch is drawn faded. The listener is told only when the state really changes.
 */
public final class SwitchButton extends View {

    private static final int COLOR_TRACK_CHECKED = Color.parseColor("#1AAD8D");
    private static final int COLOR_TRACK_UNCHECKED = Color.parseColor("#DCDCDC");
    private static final int COLOR_THUMB = Color.WHITE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private boolean mChecked;
    /** Set while the listener runs, so a setChecked from inside it does not notify again. */
    private boolean mBroadcasting;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        // An unchanged state neither redraws nor calls the listener.
        if (mChecked == checked) {
            return;
        }
        mChecked = checked;
        invalidate();
        // A setChecked from inside the listener changes and redraws the state but is not reported
        // again.
        if (mBroadcasting) {
            return;
        }
        mBroadcasting = true;
        try {
            if (mListener != null) {
                mListener.onCheckedChanged(this, mChecked);
            }
        } finally {
            mBroadcasting = false;
        }
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public boolean performClick() {
        if (isEnabled()) {
            toggle();
        }
        // Still called while disabled: a click listener and the accessibility event run, but the
        // state does not change.
        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 48x28dp plus padding; resolveSize lets an exact or at-most spec from the parent
        // override it.
        int width = resolveSize(dp(48) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dp(28) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The track keeps a 12:7 shape centred in the view, whatever size the layout gives.
        float trackHeight = Math.min(height, width * 7 / 12);
        float trackWidth = trackHeight * 12 / 7;
        left += (width - trackWidth) / 2;
        top += (height - trackHeight) / 2;
        // Half alpha when disabled. setColor also sets the paint's alpha, so the alpha is applied
        // after each setColor.
        int alpha = isEnabled() ? 255 : 128;

        mPaint.setColor(mChecked ? COLOR_TRACK_CHECKED : COLOR_TRACK_UNCHECKED);
        mPaint.setAlpha(alpha);
        mRect.set(left, top, left + trackWidth, top + trackHeight);
        canvas.drawRoundRect(mRect, trackHeight / 2, trackHeight / 2, mPaint);

        // The thumb sits one fourteenth of the track height inside it, at least 1 px. A 28 px
        // track gives inset 2 and radius 12.
        float inset = Math.max(1, trackHeight / 14);
        float radius = trackHeight / 2 - inset;
        // The thumb's centre is inset + radius from the right end when checked, from the left end
        // when not.
        float cx = mChecked ? left + trackWidth - inset - radius : left + inset + radius;
        mPaint.setColor(COLOR_THUMB);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(cx, top + trackHeight / 2, radius, mPaint);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Told when the checked state changes, by a click or by {@link #setChecked(boolean)}.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean checked);
    }
}
