package com.solrovia.playfi.googleplaymusic;

class PlaylistListPopupDismissListener implements androidx.appcompat.widget.S.a_2 {
    final GooglePlayPlaylistListFragment owner;

    PlaylistListPopupDismissListener(GooglePlayPlaylistListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(androidx.appcompat.widget.S menu) {
        // Drops the fragment's reference once the menu is dismissed.
        owner.popupMenu = null;
    }
}
