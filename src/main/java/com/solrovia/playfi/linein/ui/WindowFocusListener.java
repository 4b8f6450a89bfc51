/*
 * Lets the top fragment on the back stack receive window focus changes.
 */
package com.solrovia.playfi.linein.ui;

public interface WindowFocusListener {
    void onWindowFocusChanged(boolean hasFocus);
}
