/*
 * Clears the owning songs list fragment's popupMenu reference when its popup menu is dismissed, so
 * the fragment stops pointing at a closed menu.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class ContextMenuDismissListener implements PopupMenu.OnDismissListener {

    final GooglePlayMusicSongsListFragment2 owner;

    ContextMenuDismissListener(GooglePlayMusicSongsListFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        owner.popupMenu = null;
    }
}
