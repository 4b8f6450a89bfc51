package com.solrovia.playfi.googleplaymusic;

class GenreAlbumPopupDismissListener implements androidx.appcompat.widget.S.a_2 {
    final GooglePlayGenreAlbumListFragment owner;

    GenreAlbumPopupDismissListener(GooglePlayGenreAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(androidx.appcompat.widget.S menu) {
        // Drops the fragment's reference once the menu is dismissed.
        owner.activePopupMenu = null;
    }
}
