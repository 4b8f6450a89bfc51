/*
 * When a track popup menu closes, clears the GooglePlayPlaylistTracksFragment's popupMenu field so
 * the fragment no longer refers to the dismissed menu.
 */
package com.solrovia.playfi.googleplaymusic;

import androidx.appcompat.widget.PopupMenu;

class GooglePlayTrackMenuDismissListener implements PopupMenu.OnDismissListener {
    final GooglePlayPlaylistTracksFragment fragment;
    GooglePlayTrackMenuDismissListener(GooglePlayPlaylistTracksFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        fragment.popupMenu = null;
    }
}
