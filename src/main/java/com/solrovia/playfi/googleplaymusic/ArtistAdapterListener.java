package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

/**
 * A listener that refreshes the Adapter when artwork has been fetched.
 *
 */
class ArtistAdapterListener implements ThumbFetcherListener {

    /**
     * The {@link GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter} that owns this
     * {@link ArtistAdapterListener}.
     */
    final GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter owner;

    /**
     * Constructor for {@link ArtistAdapterListener} that takes in an {@link GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter} as
     * a parameter.
     *
     * @param owner The owning {@link GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter}
     */
    ArtistAdapterListener(GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter owner){
        this.owner = owner;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult result){
        // The result is ignored; notifying the whole adapter rebinds every visible row, whichever
        // artist's art arrived.
        owner.notifyDataSetChanged();
    }
}
