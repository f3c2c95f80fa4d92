package com.belriria.keeperclient.widget.phone;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import java.util.regex.Pattern;

/**
 * Formats a mobile number while it is typed as "138 0013 8000" (3-4-4 digits), keeping the
 * cursor behind the same digit, and reports the bare number and its validity after every edit.
 */
public final class PhoneTextWatcher implements TextWatcher {

    /** Mainland mobile numbers: 11 digits, starting with 1 and a second digit 3-9. */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    private static final int MAX_DIGITS = 11;

    private TextChangeCallback mCallback;

    /** Set while this watcher rewrites the text, so the nested callbacks are ignored. */
    private boolean mSelfChange;

    /** A lone space was just deleted: the digit before it goes too, or backspace would stick. */
    private boolean mDeletedSpace;

    public void setTextChangedCallback(TextChangeCallback callback) {
        mCallback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mSelfChange) {
            return;
        }
        // Only a single-character deletion of a space counts. Typing or deleting a selection
        // clears the flag.
        mDeletedSpace = count == 1 && after == 0 && s.charAt(start) == ' ';
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mSelfChange) {
            return;
        }
        String text = s.toString();
        int cursor = Selection.getSelectionEnd(s);
        // A cursor outside the text, such as -1 with no selection, is treated as being at the end.
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }

        StringBuilder digits = new StringBuilder();
        int digitsBeforeCursor = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Everything but ASCII digits is dropped, including the spaces added by format.
            if (c >= '0' && c <= '9') {
                digits.append(c);
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            }
        }
        // Backspace after the space in "138 0013" leaves "1380013" with 3 digits before the
        // cursor. Deleting digit 3 gives "130013", shown as "130 013".
        if (mDeletedSpace && digitsBeforeCursor > 0) {
            digits.deleteCharAt(digitsBeforeCursor - 1);
            digitsBeforeCursor--;
        }
        mDeletedSpace = false;
        // Digits past 11 are cut from the end, so a 13-digit paste keeps its first 11.
        if (digits.length() > MAX_DIGITS) {
            digits.setLength(MAX_DIGITS);
        }
        digitsBeforeCursor = Math.min(digitsBeforeCursor, digits.length());

        String formatted = format(digits);
        // Text already in shape is not rewritten, and the cursor stays where the user put it.
        if (!formatted.equals(text)) {
            mSelfChange = true;
            try {
                s.replace(0, s.length(), formatted);
                int position = digitsBeforeCursor;
                // One more step for each space before the cursor. 8 digits give position 10, as in
                // "138 0013 8".
                if (digitsBeforeCursor > 3) {
                    position++;
                }
                if (digitsBeforeCursor > 7) {
                    position++;
                }
                Selection.setSelection(s, Math.min(position, s.length()));
            } finally {
                mSelfChange = false;
            }
        }

        // Called after every edit not made by this watcher, with the bare digits, for example
        // "13800138000" and true.
        if (mCallback != null) {
            String number = digits.toString();
            mCallback.afterTextChanged(number, checkMobile(number));
        }
    }

    /**
     * The number without the spaces the formatting put in.
     */
    public String unformatted(String number) {
        if (number == null) {
            return "";
        }
        return number.replace(" ", "");
    }

    /**
     * Whether the (unformatted) number is a mainland mobile number.
     */
    public boolean checkMobile(String number) {
        return number != null && MOBILE_PATTERN.matcher(number).matches();
    }

    private static String format(CharSequence digits) {
        StringBuilder builder = new StringBuilder(digits.length() + 2);
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }
}
