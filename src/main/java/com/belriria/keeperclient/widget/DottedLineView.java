/*
 * Draws one gray dashed line, along the top edge when the view is wider than tall and otherwise
 * down its left edge. init builds the paint, path and dash effect once; onSizeChanged stores the
 * size, and onDraw rebuilds the path from it on each draw.
 */
package com.belriria.keeperclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * 虚线
 */
public final class DottedLineView extends View {

    private final Context context;
    private Path mPath;
    private Paint mPaint;
    private int width;
    private int height;
    private PathEffect effects;

    public DottedLineView(Context context) {
        this(context, null);
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both stay 0 until the first layout, so a draw before that makes a zero-length path.
        width = w;
        height = h;
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#BBBFCB"));
        // The stroke is 2 dp, converted to pixels for the screen density.
        mPaint.setStrokeWidth(AutoSizeUtils.dp2px(context, 2));

        mPath = new Path();

        // Dashes are 14 px long with 12 px gaps, and the pattern starts 2 px into the first dash.
        effects = new DashPathEffect(new float[]{14, 12}, 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPath.reset();
        mPath.moveTo(0, 0);
        // Equal sides count as vertical, so a 40x40 view draws down its left edge.
        if (width > height)
            mPath.lineTo(width, 0);
        else
            mPath.lineTo(0, height);

        mPaint.setPathEffect(effects);

        canvas.drawPath(mPath, mPaint);
    }
}
