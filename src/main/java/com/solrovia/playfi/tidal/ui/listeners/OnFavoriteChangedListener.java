/*
 * Callback pairing an item selection by id, type and title with a change notice.
 */
package com.solrovia.playfi.tidal.ui.listeners;

public interface OnFavoriteChangedListener {

    void onItemSelected(String itemId, String itemType, String title);

    void onFavoriteChanged();

}
