/*
 * Single-method callback; implementers supply onComplete2, taking no arguments, returning nothing.
 */
package com.solrovia.playfi.tidal.ui.listeners;

public interface OnCompleteListener {

    void onComplete2();
}
