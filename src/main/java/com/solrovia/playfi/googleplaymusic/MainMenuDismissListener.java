/*
 * Clears the now playing queue fragment's activePopupMenu reference when that popup menu is
 * dismissed, so the fragment does not keep pointing at a closed menu.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class MainMenuDismissListener implements PopupMenu.OnDismissListener {

    final GooglePlayMusicNowPlayingQueueListFragment owner;

    MainMenuDismissListener(GooglePlayMusicNowPlayingQueueListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        owner.activePopupMenu = null;
    }
}
