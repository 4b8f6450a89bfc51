/*
 * Callback for a favorite click; it carries no arguments.
 */
package com.solrovia.playfi.vtuner.ui;

public interface FavoriteClickListener {

    void onFavoriteClick();
}
