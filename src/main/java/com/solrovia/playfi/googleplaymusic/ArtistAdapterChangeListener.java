/*
 * Redraws a now-playing queue list when an album thumbnail finishes fetching: onThumbnailFetched
 * ignores the result and calls notifyDataSetChanged on the wrapped NowPlayingQueueAdapter, so its
 * rows are rebound.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class ArtistAdapterChangeListener implements ThumbFetcherListener {

    final GooglePlayMusicNowPlayingQueueListFragment.NowPlayingQueueAdapter adapter;

    ArtistAdapterChangeListener(GooglePlayMusicNowPlayingQueueListFragment.NowPlayingQueueAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult result) {
        adapter.notifyDataSetChanged();
    }
}
