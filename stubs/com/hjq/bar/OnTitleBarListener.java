// Stand-in for TitleBar (com.hjq.bar, not served): a small title view with left, title and right texts.
package com.hjq.bar;

/**
 * Clicks on the parts of a {@link TitleBar}.
 */
public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {
    }

    default void onTitleClick(TitleBar titleBar) {
    }

    default void onRightClick(TitleBar titleBar) {
    }
}
