/*
 * Single-method callback interface; onAction takes no arguments and returns nothing.
 */
package com.solrovia.playfi.soundmachine.ui.a;

public interface ActionListener {
    void onAction();
}
