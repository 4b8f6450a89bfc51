package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

/**
 * A listener that refreshes the Adapter when artwork has been fetched.
 *
 */
class AlbumAdapterListener implements ThumbFetcherListener {

    /**
     * The {@link GooglePlayGenreAlbumListFragment.GenreAlbumAdapter} that owns this
     * {@link AlbumAdapterListener}.
     */
    final GooglePlayGenreAlbumListFragment.GenreAlbumAdapter owner;

    /**
     * Constructor for {@link AlbumAdapterListener} that takes in an {@link GooglePlayGenreAlbumListFragment.GenreAlbumAdapter} as
     * a parameter.
     *
     * @param owner The owning {@link GooglePlayGenreAlbumListFragment.GenreAlbumAdapter}
     */
    AlbumAdapterListener(GooglePlayGenreAlbumListFragment.GenreAlbumAdapter owner){
        this.owner = owner;
    }

    @Override
    public void onThumbnailFetched(AlbumArtResult result){
        // Refreshes the whole adapter rather than one row, so every visible row is rebound; the
        // fetched result itself is not read.
        owner.notifyDataSetChanged();
    }
}
