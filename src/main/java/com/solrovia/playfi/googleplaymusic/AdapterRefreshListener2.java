/*
 * Thumbnail-fetch callback that makes an album list adapter redraw once artwork arrives; it keeps
 * the adapter it was built with and refreshes the whole list each time a thumbnail is fetched.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class AdapterRefreshListener2 implements ThumbFetcherListener {
    final GooglePlayMusicSearchAlbumsListFragment.AlbumListAdapter adapter;

    AdapterRefreshListener2(GooglePlayMusicSearchAlbumsListFragment.AlbumListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult artwork) {
        adapter.notifyDataSetChanged();
    }
}
