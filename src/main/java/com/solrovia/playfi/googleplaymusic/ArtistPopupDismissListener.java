package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.S;

/**
 * Clears the fragment's popup reference when the artist popup closes, so a closed menu is not
 * kept.
 */
class ArtistPopupDismissListener implements S.a_2 {

    final GooglePlayMusicSearchArtistsListFragment fragment;

    ArtistPopupDismissListener(GooglePlayMusicSearchArtistsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void a(S menu) {
        fragment.popupMenu = null;
    }
}
