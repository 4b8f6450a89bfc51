package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.Artwork;
import com.solrovia.playfi.sdk.googleplaymusic.ArtworkLoadListener;

/**
 * Redraws the whole album list whenever any artwork finishes loading, so rows showing it pick it
 * up.
 */
class AdapterRefreshListener2 implements ArtworkLoadListener {
    final GooglePlayMusicSearchAlbumsListFragment.AlbumListAdapter adapter;

    AdapterRefreshListener2(GooglePlayMusicSearchAlbumsListFragment.AlbumListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onArtworkLoaded(Artwork artwork) {
        adapter.notifyDataSetChanged();
    }
}
