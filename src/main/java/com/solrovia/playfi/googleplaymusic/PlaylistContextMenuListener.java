package com.solrovia.playfi.googleplaymusic;

import android.view.View;

/**
 * A listener for handling when the playlist context menu is clicked.
 */
class PlaylistContextMenuListener implements View.OnClickListener {

    final GooglePlayPlaylistTracksFragment owner;

    PlaylistContextMenuListener(GooglePlayPlaylistTracksFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View v){
        // A click while the owner has no playlist does nothing.
        if(owner.playlist!=null){
            // Show context menu for the playlist object
            owner.showContextMenu(v, owner.playlist);
        }
    }

}
