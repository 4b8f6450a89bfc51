/*
 * Clears the album list fragment's popupMenu field when a popup menu is dismissed, so the field is
 * null again.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class MenuDismissListener implements PopupMenu.OnDismissListener {

    final GooglePlayMusicAlbumListFragment owner;

    MenuDismissListener(GooglePlayMusicAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        owner.popupMenu = null;
    }
}
