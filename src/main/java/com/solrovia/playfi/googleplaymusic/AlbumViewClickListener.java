/*
 * Click handler that opens the owner fragment's context menu for the fragment's current album,
 * read at click time, anchored at the clicked view.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

class AlbumViewClickListener implements View.OnClickListener {
    final GooglePlayAlbumListFragment owner;

    AlbumViewClickListener(GooglePlayAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View caller) {
        owner.showContextMenu(caller, owner.album);
    }
}
