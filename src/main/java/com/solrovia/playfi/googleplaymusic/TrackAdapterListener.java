/*
 * Thumbnail callback for the songs list that redraws the whole TrackListAdapter when a fetch
 * finishes, so getView runs again and can pick up the art.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class TrackAdapterListener implements ThumbFetcherListener {

    final GooglePlayMusicSongsListFragment.TrackListAdapter adapter;

    TrackAdapterListener(GooglePlayMusicSongsListFragment.TrackListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult result) {
        adapter.notifyDataSetChanged();
    }
}
