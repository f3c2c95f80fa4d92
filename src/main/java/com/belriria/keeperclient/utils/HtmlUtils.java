/*
 * Turns simple HTML into styled text, picking the Html.fromHtml overload that the running Android
 * version offers.
 */
package com.belriria.keeperclient.utils;

import android.os.Build;
import android.text.Html;

/**
 * Styled text from simple HTML (e.g. {@code <font color='#FF8E2B'>}).
 */
public final class HtmlUtils {

    private HtmlUtils() {
    }

    @SuppressWarnings("deprecation")
    public static CharSequence fromHtml(String html) {
        // A null input gives empty text instead of an exception.
        if (html == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
