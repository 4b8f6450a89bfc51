/*
 * Callback for the thumbnail fetcher that redraws the given album adapter each time a thumbnail
 * arrives, without using the result itself.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class AdapterRefreshListener implements ThumbFetcherListener {
	final GooglePlayMusicAlbumsListFragment.AlbumAdapter adapter;

	AdapterRefreshListener(GooglePlayMusicAlbumsListFragment.AlbumAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onThumbnailFetched(AlbumArtResult result) {
		adapter.notifyDataSetChanged();
	}
}
