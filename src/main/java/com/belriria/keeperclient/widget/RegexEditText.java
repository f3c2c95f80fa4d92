package com.belriria.keeperclient.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.belriria.keeperclient.R;

import java.util.regex.Pattern;

/**
 * 正则输入框: an edit text that only takes input keeping its whole text matched by a regex.
 * Layout attributes: regexType (chinese, english, count, number, name, nonnull) or inputRegex
 * (a pattern of your own; it wins over regexType). Input that would break the pattern is dropped
 * character by character, so a paste keeps the characters that fit. Empty text is always allowed.
 */
public final class RegexEditText extends AppCompatEditText implements InputFilter {

    /** Chinese characters only. */
    public static final String REGEX_CHINESE = "[\\u4e00-\\u9fa5]*";
    /** Latin letters only. */
    public static final String REGEX_ENGLISH = "[a-zA-Z]*";
    /** A count: digits without a leading zero. */
    public static final String REGEX_COUNT = "[1-9]\\d*";
    /** Digits only. */
    public static final String REGEX_NUMBER = "\\d*";
    /** A person's name: Chinese, letters, digits, '_', '·' and spaces. */
    public static final String REGEX_NAME = "[\\w\\u4e00-\\u9fa5· ]*";
    /** Anything but white space. */
    public static final String REGEX_NON_NULL = "\\S*";

    private Pattern mPattern;

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RegexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RegexEditText);
        String regex = array.getString(R.styleable.RegexEditText_inputRegex);
        if (regex == null) {
            // 0 or any unknown value leaves regex null, and the field then takes any input.
            switch (array.getInt(R.styleable.RegexEditText_regexType, 0)) {
                case 1:
                    regex = REGEX_CHINESE;
                    break;
                case 2:
                    regex = REGEX_ENGLISH;
                    break;
                case 3:
                    regex = REGEX_COUNT;
                    break;
                case 4:
                    regex = REGEX_NUMBER;
                    break;
                case 5:
                    regex = REGEX_NAME;
                    break;
                case 6:
                    regex = REGEX_NON_NULL;
                    break;
                default:
                    break;
            }
        }
        array.recycle();
        // The array is recycled before this call and is not read again.
        setInputRegex(regex);
    }

    /**
     * Sets the pattern the whole text must match; null takes any input.
     */
    public void setInputRegex(String regex) {
        // Null and "" both turn checking off. An invalid pattern makes Pattern.compile throw here.
        mPattern = regex == null || regex.isEmpty() ? null : Pattern.compile(regex);
        // Keep the layout's other filters (e.g. maxLength) and put this one in front once.
        InputFilter[] filters = getFilters();
        // A second call only swaps the pattern: the filter is already installed and is not added
        // twice.
        for (InputFilter filter : filters) {
            if (filter == this) {
                return;
            }
        }
        InputFilter[] newFilters = new InputFilter[filters.length + 1];
        // Filters run in array order, so this one sees the raw input before later filters such as
        // maxLength change it.
        newFilters[0] = this;
        System.arraycopy(filters, 0, newFilters, 1, filters.length);
        setFilters(newFilters);
    }

    public String getInputRegex() {
        return mPattern == null ? null : mPattern.pattern();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null accepts the input unchanged.
        if (mPattern == null) {
            return null;
        }
        // The candidate is what dest would become: the text before the replaced range, the new
        // characters, then the text after it.
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        String inserted = source.subSequence(start, end).toString();
        if (matches(before + inserted + after)) {
            return null;
        }
        StringBuilder kept = new StringBuilder();
        // Each character is tried against the text kept so far. Pasting "1a2" into a number field
        // keeps "12".
        for (int i = 0; i < inserted.length(); i++) {
            char c = inserted.charAt(i);
            if (matches(before + kept + c + after)) {
                kept.append(c);
            }
        }
        if (!matches(before + kept + after)) {
            // Even without the new characters the text would not fit (e.g. deleting the leading
            // digit of a count): leave it unchanged.
            return dest.subSequence(dstart, dend);
        }
        // "" here drops the whole input. A count field holding "12" rejects a typed "a" this way.
        return kept.toString();
    }

    private boolean matches(String text) {
        // Empty always passes, so the field can be cleared even under REGEX_COUNT, whose pattern
        // does not match "".
        return text.isEmpty() || mPattern.matcher(text).matches();
    }
}
