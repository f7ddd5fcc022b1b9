package com.draronex.app.antiloster.framework;

/**
 * Implemented by the page that holds the tabs: back on a tab goes to the first tab.
 */
public interface OnBackToFirstListener {

    /**
     * Called when back is pressed on a tab other than the first.
     */
    void onBackToFirstFragment();
}
