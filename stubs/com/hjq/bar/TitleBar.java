// Stand-in for TitleBar (com.hjq.bar, not served): a small title view with left, title and right texts.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.belriria.keeperclient.R;

/**
 * A horizontal bar: a left view (a back mark "&lt;" unless an icon or {@code app:leftIcon="@null"} is
 * given, plus an optional left title), a centred title and a right view. Layout attributes:
 * {@code app:title}, {@code app:leftTitle}, {@code app:rightTitle}, {@code app:leftIcon},
 * {@code app:rightIcon}.
 */
public class TitleBar extends FrameLayout {

    /**
     * The back mark is plain text in this stub, whereas the library's TitleBar shows an arrow
     * drawable as its default left icon.
     */
    private static final String BACK_MARK = "<";

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;

    private boolean mBackMark = true;
    private CharSequence mLeftTitle = "";
    private OnTitleBarListener mListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinimumHeight(dp(48));

        mLeftView = newTextView(15, Gravity.START | Gravity.CENTER_VERTICAL);
        mTitleView = newTextView(17, Gravity.CENTER);
        mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        ((LayoutParams) mTitleView.getLayoutParams()).setMargins(dp(56), 0, dp(56), 0);
        mRightView = newTextView(15, Gravity.END | Gravity.CENTER_VERTICAL);

        mLeftView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onLeftClick(this);
            }
        });
        mTitleView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTitleClick(this);
            }
        });
        mRightView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRightClick(this);
            }
        });

        // Only these five attributes are read in this stub; the library's TitleBar also takes
        // attributes for its style, colours, text sizes and a bottom line.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0);
        if (array.hasValue(R.styleable.TitleBar_title)) {
            mTitleView.setText(array.getText(R.styleable.TitleBar_title));
        }
        if (array.hasValue(R.styleable.TitleBar_leftTitle)) {
            mLeftTitle = array.getText(R.styleable.TitleBar_leftTitle);
        }
        if (array.hasValue(R.styleable.TitleBar_rightTitle)) {
            mRightView.setText(array.getText(R.styleable.TitleBar_rightTitle));
        }
        Drawable leftIcon = array.getDrawable(R.styleable.TitleBar_leftIcon);
        Drawable rightIcon = array.getDrawable(R.styleable.TitleBar_rightIcon);
        array.recycle();

        // Any leftIcon in the layout, even "@null", replaces the back mark.
        if (leftIcon != null || hasAttribute(attrs, "leftIcon")) {
            mBackMark = false;
            mLeftView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, null, null, null);
        }
        if (rightIcon != null) {
            mRightView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightIcon, null);
        }
        updateLeftText();
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
    }

    public void setTitle(@StringRes int id) {
        setTitle(getResources().getText(id));
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setLeftTitle(CharSequence title) {
        mLeftTitle = title != null ? title : "";
        updateLeftText();
    }

    public void setRightTitle(CharSequence title) {
        mRightView.setText(title);
    }

    /** Sets the left icon in place of the back mark; null leaves no back button at all. */
    public void setLeftIcon(Drawable drawable) {
        mBackMark = false;
        mLeftView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        updateLeftText();
    }

    private void updateLeftText() {
        if (!mBackMark) {
            mLeftView.setText(mLeftTitle);
        } else if (TextUtils.isEmpty(mLeftTitle)) {
            mLeftView.setText(BACK_MARK);
        } else {
            mLeftView.setText(BACK_MARK + " " + mLeftTitle);
        }
        // Nothing to show: no (invisible) button to tap either.
        boolean empty = TextUtils.isEmpty(mLeftView.getText()) && mLeftView.getCompoundDrawables()[0] == null;
        mLeftView.setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    /**
     * Each text view gets a fixed colour, padding and size here with no bar style to change them,
     * unlike the library, whose look comes from a selectable style.
     */
    private TextView newTextView(int textSizeSp, int gravity) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setCompoundDrawablePadding(dp(4));
        view.setPadding(dp(12), 0, dp(12), 0);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static boolean hasAttribute(AttributeSet attrs, String name) {
        if (attrs == null) {
            return false;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) {
                return true;
            }
        }
        return false;
    }
}
