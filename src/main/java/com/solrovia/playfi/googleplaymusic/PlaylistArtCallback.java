package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

/**
 * Shows the playlist's art in the header once it has been fetched.
 */
class PlaylistArtCallback implements ThumbFetcherListener {
    final GooglePlayPlaylistTracksFragment owner;

    PlaylistArtCallback(GooglePlayPlaylistTracksFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult albumArtResult) {
        owner.albumArt.setImageDrawable(owner.playlistLoader.getCachedThumbnail(albumArtResult));
    }
}
