/*
 * Thumbnail callback that TrackAdapter.getView passes to fetchThumbnail: it ignores the result and
 * calls notifyDataSetChanged, so getView runs again and can find the art through
 * getCachedThumbnail.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class TrackAdapterChangeListener implements ThumbFetcherListener {
	
	final GooglePlayMusicSongsListFragment2.TrackAdapter adapter;
	
	TrackAdapterChangeListener(GooglePlayMusicSongsListFragment2.TrackAdapter adapter) {
		this.adapter = adapter;
	}

    @Override
    public void onThumbnailFetched(AlbumArtResult result) {
        adapter.notifyDataSetChanged();
    }
}
