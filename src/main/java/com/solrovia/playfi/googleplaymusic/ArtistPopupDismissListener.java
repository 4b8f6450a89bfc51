/*
 * Clears the search fragment's popupMenu reference when an artist popup closes, so the fragment no
 * longer treats that menu as open.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class ArtistPopupDismissListener implements PopupMenu.OnDismissListener {

    final GooglePlayMusicSearchArtistsListFragment fragment;

    ArtistPopupDismissListener(GooglePlayMusicSearchArtistsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onDismiss(PopupMenu menu) {
        fragment.popupMenu = null;
    }
}
