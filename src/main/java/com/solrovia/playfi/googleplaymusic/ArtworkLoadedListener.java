/*
 * Thumbnail callback for an album screen: when artwork arrives it looks the image up in the
 * fragment's album loader cache and puts that drawable into the fragment's album art view.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class ArtworkLoadedListener implements ThumbFetcherListener {
    final GooglePlayAlbumListFragment owner;

    ArtworkLoadedListener(GooglePlayAlbumListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult artwork) {
        owner.albumArt.setImageDrawable(owner.albumLoader.getCachedThumbnail(artwork));
    }
}
