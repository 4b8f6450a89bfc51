/*
 * Listens for thumbnail fetches started for the artists list and redraws the whole ArtistsAdapter
 * when one finishes, so each row is bound again and can show its fetched art.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

class ArtistAdapterListener2 implements ThumbFetcherListener {

    final ArtistsListFragment.ArtistsAdapter adapter;

    /**
     * Holds the adapter whose rows asked for art; the fetch result is ignored, and each completion
     * causes a full redraw.
     */
    ArtistAdapterListener2(ArtistsListFragment.ArtistsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult result) {
        adapter.notifyDataSetChanged();
    }
}
