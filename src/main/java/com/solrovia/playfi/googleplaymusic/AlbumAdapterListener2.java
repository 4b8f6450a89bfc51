/*
 * Adapter callback for thumbnail fetches: each completed fetch redraws every album row so rows can
 * pick up new art, and the fetched result itself is ignored.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class AlbumAdapterListener2 implements ThumbFetcherListener {

    final GooglePlayMusicAlbumListFragment.AlbumAdapter adapter;

    AlbumAdapterListener2(GooglePlayMusicAlbumListFragment.AlbumAdapter albumAdapter) {
        this.adapter = albumAdapter;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult result) {
        this.adapter.notifyDataSetChanged();
    }
}
