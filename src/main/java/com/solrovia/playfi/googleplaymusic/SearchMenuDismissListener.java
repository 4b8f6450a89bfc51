/*
 * Clears the search fragment's popupMenu field once the popup this listener is attached to is
 * dismissed.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class SearchMenuDismissListener implements PopupMenu.OnDismissListener {

    final GooglePlayMusicSearchAlbumsListFragment fragment;

    SearchMenuDismissListener(GooglePlayMusicSearchAlbumsListFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(PopupMenu menu) {

        fragment.popupMenu = null;
    }
}
