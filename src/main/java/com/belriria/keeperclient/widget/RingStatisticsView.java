/*
 * Draws a ring chart where each slice is a colored arc with a bent leader line and a rounded
 * percentage label, plus two centered text lines. Constructors call init for pixel defaults and
 * paints, then initAttr overrides them from XML attributes. onSizeChanged caches the size and
 * fixes the arc rectangle that onDraw later uses. The public setters only change fields. A caller
 * must then call refresh, and a new ring width moves the arc bounds only after the next size
 * change.
 */
package com.belriria.keeperclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belriria.keeperclient.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * The ring's visual center is the view center, and the leader lines start at distance radius from
 * it.
 */
public final class RingStatisticsView extends View{

    private Paint mPaint,mPathPaint;
    private TextPaint mTextPaint;
    private RectF mRectF;
    //比例数组,用于计算扇形圆
    private float[] mPercent = new float[0];//统计图 各项比例
    /**
     * Holds color resource ids, not color ints; onDraw resolves each id on every frame and indexes
     * it by slice, so it needs at least as many entries as mPercent.
     */
    private int[] mColors = {R.color.chart_light_cyan,R.color.brand_yellow,R.color.chart_blue,
            R.color.brand_deep_cyan };//统计图各项颜色
    private String mTotalText = "";
    private String mHintStr = "";
    private static final int DEFAULT_RING_WIDTH=12;//环宽
    private  static final int DEFAULT_CENTER_TEXT_SIZE=16;
    private static final int DEFAULT_CENTER_HINT_SIZE=6;
    private static final int DEFAULT_PERCENT_TEXT_SIZE=6;
    private int mCenterTextColor;
    private int mCenterHintColor;
    private float mRingWidth = 0;
    private float mCenterTextSize = 0;
    private float mCenterHintSize = 0;
    private float mPercentTextSize = 0;
    private int width;
    private int height;
    /**
     * Set to a quarter of the larger side in onSizeChanged, and also used to inset mRectF.
     */
    private int radius=0;//环半径


    /**
     * This constructor skips initAttr, so only the code defaults apply.
     */
    public RingStatisticsView(Context context) {
        super(context);
        init(context);
    }

    public RingStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttr(context, attrs);
    }

    public RingStatisticsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        initAttr(context, attrs);
    }

    private void init(Context context){

        //设置默认值
        mRingWidth = AutoSizeUtils.dp2px(context,DEFAULT_RING_WIDTH);//环的宽度

        mCenterTextSize = AutoSizeUtils.sp2px(context,DEFAULT_CENTER_TEXT_SIZE);//字体大小
        mCenterTextColor = ContextCompat.getColor(context,R.color.black_font);

        mCenterHintSize =  AutoSizeUtils.sp2px(context,DEFAULT_CENTER_HINT_SIZE);//字体大小
        mCenterHintColor = ContextCompat.getColor(context,R.color.black_font);

        mPercentTextSize = AutoSizeUtils.sp2px(context,DEFAULT_PERCENT_TEXT_SIZE);//字体大小


        mPaint = new Paint();
        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setDither(true);//防抖
        mPaint.setStyle(Paint.Style.STROKE);//画笔样式为空心
        mPaint.setStrokeWidth(mRingWidth);//画笔的粗细

        // Copies the antialias, dither and stroke style of mPaint, then uses a thin 2px stroke for
        // the leader lines.
        mPathPaint=new Paint(mPaint);
        mPathPaint.setStrokeWidth(2);

        //设置文本画笔属性
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);//抗锯齿
        mRectF = new RectF();
    }

    /**
     * Only attributes actually present are visited, so any attribute left out keeps the default
     * set in init.
     */
    private void initAttr(Context context, AttributeSet attrs){
        //获取属性对象数组
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RingStatisticsView);
        int attrCount = a.getIndexCount();

        //获取自定义属性的值
        for (int i = 0; i < attrCount; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.RingStatisticsView_ringWidth) {
                // Read with getInt rather than as a dimension, so the number is used directly as
                // pixels with no unit conversion.
                mRingWidth = a.getInt(attr, AutoSizeUtils.dp2px(context,DEFAULT_RING_WIDTH));//环的宽度
            } else if (attr == R.styleable.RingStatisticsView_centerText) {
                mTotalText = a.getString(attr);//中心文字
            } else if (attr == R.styleable.RingStatisticsView_centerHint) {
                mHintStr = a.getString(attr);//中心提示
            } else if (attr == R.styleable.RingStatisticsView_centerTextColor) {
                mCenterTextColor = a.getColor(attr, ContextCompat.getColor(context,R.color.black_font));//中心文字颜色
            } else if (attr == R.styleable.RingStatisticsView_centerHintColor) {
                mCenterHintColor = a.getColor(attr, ContextCompat.getColor(context,R.color.black_font));//中心提示颜色
            } else if (attr == R.styleable.RingStatisticsView_centerTextSize) {
                mCenterTextSize = a.getDimensionPixelSize(attr, AutoSizeUtils.sp2px(context,DEFAULT_CENTER_TEXT_SIZE));//中心文字尺寸
            } else if (attr == R.styleable.RingStatisticsView_centerHintSize) {
                mCenterHintSize = a.getDimensionPixelSize(attr, AutoSizeUtils.sp2px(context,DEFAULT_CENTER_HINT_SIZE));//中心提示尺寸
            } else if (attr == R.styleable.RingStatisticsView_percentTextSize){
                mPercentTextSize = a.getDimensionPixelSize(attr, AutoSizeUtils.sp2px(context,DEFAULT_PERCENT_TEXT_SIZE));//百分比尺寸
            }
        }

        //回收掉a的资源
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //为了保证测量值是正方形
        int width = Math.max(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width=getWidth();
        height=getHeight();
        radius=Math.max(width,height)/4;
        // Example: 400x400 with no padding and a 36px ring gives radius 100 and a rect from 118 to
        // 282. The arc centerline then lies 82px from center and its outer edge at 100px, which is
        // exactly where the leader lines begin.
        mRectF.set(getPaddingLeft() +mRingWidth/2+radius,
                getPaddingTop() +mRingWidth/2+ radius,
                getWidth() - getPaddingRight() - mRingWidth / 2-radius,
                getHeight() - getPaddingBottom() - mRingWidth / 2-radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setStrokeWidth(mRingWidth);

        // Slices start at 180 degrees, the left side, and Canvas angles grow clockwise, so slices
        // run over the top first.
        float startArc = 180;
        float sweepArc = 0;
        for (int i = 0, len = mPercent.length; i < len; i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(),mColors[i]));
            startArc += sweepArc;
            sweepArc = mPercent[i] * 360;
            canvas.drawArc(mRectF, startArc, sweepArc, false, mPaint);
            //画线
            // ----设置提示框的指引线
            float angle = startArc - 180 + sweepArc / 2;//弧形中间的度数
            // Subtracting sin and cos maps angle 0 to the left edge and 90 to the top, matching
            // the clockwise Canvas sweep.
            float y0 = (float) (height / 2 -radius*Math.sin(angle * Math.PI / 180));//弧形中间点的y
            float x0 = (float) (width / 2  -radius*Math.cos(angle * Math.PI / 180));//x
            float x1,y1,x2,textX;

            // Picks the quadrant of the slice midpoint. The leader goes diagonally outward by
            // width/24 and height/24, then horizontally by another width/24. The label is centered
            // width/38 past the elbow.
            if (angle <= 90) {//画线
                x1 = x0 -width/24f;
                y1 = y0 -height/24f;
                x2 = x1 - width/24f;
                textX = x1 - width/38f;
            } else if (angle <= 180) {
                x1 = x0 +width/24f;
                y1 = y0 - height/24f;
                x2 = x1 + width/24f;
                textX = x1 + width/38f;
            } else if (angle <= 270) {
                x1 = x0 +width/24f;
                y1 = y0 + height/24f;
                x2 = x1 + width/24f;
                textX = x1 + width/38f;
            } else {
                x1 = x0 -width/24f;
                y1 = y0 + height/24f;
                x2 = x1 - width/24f;
                textX = x1 - width/38f;
            }
            Path path=new Path();
            path.moveTo(x0, y0);// 此点为圆弧中间的点
            path.lineTo(x1, y1);
            path.lineTo(x2, y1);
            mPathPaint.setColor(ContextCompat.getColor(getContext(),R.color.gray_font));
            canvas.drawPath(path, mPathPaint);
            //绘制百分比文字
            String text = new DecimalFormat("######0") .format(BigDecimal.valueOf(mPercent[i] * 100).setScale(2, RoundingMode.HALF_UP).doubleValue()) + "%";//计算
            mTextPaint.setTextSize(mPercentTextSize);
            float textWidth = mTextPaint.measureText(text);
            mTextPaint.setColor(ContextCompat.getColor(getContext(),R.color.black_font));
            // The baseline is raised by half the font height above y1, so the label sits above the
            // horizontal leader segment.
            canvas.drawText(text, textX - (textWidth / 2), y1-(mTextPaint.getFontMetrics().descent - mTextPaint.getFontMetrics().ascent)/2, mTextPaint);
        }

        //文本
        mTextPaint.setTextSize(mCenterTextSize);
        mTextPaint.setStrokeWidth(0.5f);
        // This style stays on mTextPaint, so on later frames the percentage labels are also drawn
        // with fill and stroke.
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float textWidth1 = mTextPaint.measureText(mTotalText);
        mTextPaint.setColor(mCenterTextColor);
        // The baseline of the main text is the vertical center, using width because the measured
        // view is square.
        canvas.drawText(mTotalText, width / 2f - textWidth1 / 2, width / 2f, mTextPaint);
        mTextPaint.setTextSize(mCenterHintSize);

        float textWidth2 = mTextPaint.measureText(mHintStr);
        mTextPaint.setColor(mCenterHintColor);
        // The hint baseline sits a fixed 60px below center, whatever the text sizes are.
        canvas.drawText(mHintStr,  width / 2f - textWidth2 / 2, height / 2f + 60, mTextPaint);

        canvas.translate(getWidth()/2f,getHeight()/2f);
        canvas.save();
    }

    /**
     *  外部调用-------start------
     */
    public void setPercentAndColors(float[] percent) {
        // A percent array whose length differs from the current color array is silently ignored;
        // with the four default colors, only four slices are accepted.
        if (percent != null && this.mColors != null && percent.length == this.mColors.length){
            this.mPercent = percent;
        }
    }
    public void setPercentAndColors(float[] percent, int[] colors) {
        // Both arrays are replaced together only when their lengths match; otherwise neither
        // changes.
        if (percent != null && colors != null && percent.length == colors.length){
            this.mPercent = percent;
            this.mColors = colors;
        }
    }

    /**
     * 设置环的宽度
     */
    public void setRingWidth(float ringWidth) {
        // Used as the stroke width on the next draw, but mRectF keeps the old inset until
        // onSizeChanged runs again.
        this.mRingWidth = ringWidth;
    }
    /**
     * 设置中间文字
     */
    public void setCenterText(String text) {
        this.mTotalText = text;
    }
    /**
     * 设置中间提示
     */
    public void setCenterHint(String hint) {
        this.mHintStr = hint;
    }
    /**
     * 设置中间文字颜色
     */
    public void setCenterTextColor(int color) {
        this.mCenterTextColor = color;
    }
    /**
     * 设置中间提示颜色
     */
    public void setCenterHintColor(int color) {
        this.mCenterHintColor = color;
    }
    /**
     * 设置中间文字大小
     */
    public void setCenterTextSize(int size) {
        mCenterTextSize = size;
    }
    /**
     * 设置中间提示大小
     */
    public void setCenterHintSize(int size) {
        mCenterHintSize = size;
    }
    /**
     * 设置百分比大小
     */
    public void setPercentTextSize(int size) {
        mPercentTextSize = size;
    }

    /**
     * 刷新
     */
    public void refresh(){
        // postInvalidate schedules a redraw and may be called from a non-UI thread; none of the
        // setters trigger a redraw themselves.
        postInvalidate();
    }
}
