package com.belriria.keeperclient.action;

/**
 * Told when a navigation entry is tapped; the caller moves its selection only when this returns
 * true.
 */
public interface OnNavigationListener {

    /**
     * Returning false leaves the earlier entry selected.
     */
    boolean onNavigationItemSelected(int position);
}
