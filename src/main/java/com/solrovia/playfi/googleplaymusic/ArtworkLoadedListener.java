package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.Artwork;
import com.solrovia.playfi.sdk.googleplaymusic.ArtworkLoadListener;

class ArtworkLoadedListener implements ArtworkLoadListener {
    final GooglePlayAlbumListFragment owner;

    ArtworkLoadedListener(GooglePlayAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onArtworkLoaded(Artwork artwork) {
        // Draws whichever artwork was loaded, without checking it against owner.album.
        owner.albumArt.setImageDrawable(owner.albumLoader.getDrawable(artwork));
    }
}
