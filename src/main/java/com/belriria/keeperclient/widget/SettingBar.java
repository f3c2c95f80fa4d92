/*
 * Builds a setting row from two text views created in code: a label sized to its content on the
 * left and a value on the right that takes the width left over. Every constructor reaches the
 * three-argument one, which lays out the row, adds both children and only then reads the styleable
 * attributes into them. The public setters and getters just pass through to those two children.
 */
package com.belriria.keeperclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.belriria.keeperclient.R;

/**
 * 设置栏: a row with a label on the left and a value on the right.
 * Layout attributes: bar_leftText, bar_rightText, bar_rightHint (shown while the value is empty;
 * getRightText() then still returns ""), bar_rightDrawable (e.g. an arrow after the value).
 */
public final class SettingBar extends LinearLayout {

    /**
     * Label view; created in the constructor and never replaced.
     */
    private final AppCompatTextView mLeftView;
    /**
     * Value view; it carries the hint, the hint colour and the optional end drawable.
     */
    private final AppCompatTextView mRightView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        // Passes 0 as defStyleAttr so every constructor reaches the one that builds the children.
        this(context, attrs, 0);
    }

    public SettingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(dp(50));
        // The 15 dp default applies only when the layout set neither side; if either side is
        // nonzero, both are kept as given.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(dp(15), getPaddingTop(), dp(15), getPaddingBottom());
        }

        mLeftView = new AppCompatTextView(context);
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftView.setTextColor(Color.parseColor("#333333"));
        mLeftView.setSingleLine(true);
        mLeftView.setEllipsize(TextUtils.TruncateAt.END);
        addView(mLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mRightView = new AppCompatTextView(context);
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mRightView.setTextColor(Color.parseColor("#999999"));
        mRightView.setHintTextColor(Color.parseColor("#BBBBBB"));
        mRightView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        mRightView.setSingleLine(true);
        mRightView.setEllipsize(TextUtils.TruncateAt.END);
        mRightView.setCompoundDrawablePadding(dp(5));
        // Zero width with weight 1 gives the value all the width the label leaves, so a long value
        // ellipsizes instead of pushing the label.
        LayoutParams rightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        rightParams.setMarginStart(dp(10));
        addView(mRightView, rightParams);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        mLeftView.setText(array.getText(R.styleable.SettingBar_bar_leftText));
        mRightView.setText(array.getText(R.styleable.SettingBar_bar_rightText));
        mRightView.setHint(array.getText(R.styleable.SettingBar_bar_rightHint));
        Drawable drawable = array.getDrawable(R.styleable.SettingBar_bar_rightDrawable);
        if (drawable != null) {
            // Relative placement puts the drawable after the text on the end side, so it moves to
            // the left in right-to-left layouts.
            mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        }
        array.recycle();
    }

    public void setLeftText(CharSequence text) {
        mLeftView.setText(text);
    }

    public CharSequence getLeftText() {
        return mLeftView.getText();
    }

    public void setRightText(CharSequence text) {
        mRightView.setText(text);
    }

    /**
     * Never null: an empty value gives "" (the hint is not returned).
     */
    public CharSequence getRightText() {
        return mRightView.getText();
    }

    /**
     * Converts dp to pixels and truncates toward zero; for example, 15 dp at density 2.625 gives
     * 39.375, so 39.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
