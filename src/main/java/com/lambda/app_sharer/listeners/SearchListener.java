package com.lambda.app_sharer.listeners;

import android.view.KeyEvent;

/**
 * What MainActivity hands on to the page fragment: the back button and the key presses.
 */
public interface SearchListener {

    void handleBackPress();

    /**
     * True when the page handled the key; MainActivity returns it as its own onKeyDown result.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);
}
