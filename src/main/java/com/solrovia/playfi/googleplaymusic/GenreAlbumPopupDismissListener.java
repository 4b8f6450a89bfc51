/*
 * Clears the genre album fragment's reference to its popup menu once that menu is dismissed, so
 * the fragment no longer holds a closed menu.
 */
package com.solrovia.playfi.googleplaymusic;

class GenreAlbumPopupDismissListener implements androidx.appcompat.widget.PopupMenu.OnDismissListener {
    final GooglePlayGenreAlbumListFragment owner;

    GenreAlbumPopupDismissListener(GooglePlayGenreAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(androidx.appcompat.widget.PopupMenu menu) {
        owner.activePopupMenu = null;
    }
}
