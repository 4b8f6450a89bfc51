/*
 * Single-method callback interface; onLoaded takes no arguments and returns nothing.
 */
package com.solrovia.playfi.soundmachine.ui.a;

public interface LoadingListener {
    void onLoaded();
}
