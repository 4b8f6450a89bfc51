/*
 * Clears the playlist list fragment's reference to its popup menu once that menu is dismissed, so
 * the fragment no longer holds a closed menu.
 */
package com.solrovia.playfi.googleplaymusic;

class PlaylistListPopupDismissListener implements androidx.appcompat.widget.PopupMenu.OnDismissListener {
    final GooglePlayPlaylistListFragment owner;

    PlaylistListPopupDismissListener(GooglePlayPlaylistListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(androidx.appcompat.widget.PopupMenu menu) {
        owner.mPopupMenu = null;
    }
}
