package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.sdk.googleplaymusic.AlbumArtResult;
import com.solrovia.playfi.sdk.googleplaymusic.ThumbFetcherListener;

/**
 * A listener that refreshes the PlaylistAdapter when artwork has been fetched.
 *
 */
class PlaylistAdapterListener implements ThumbFetcherListener {

    /**
     * The {@link GooglePlayPlaylistListFragment.PlaylistAdapter} that owns this
     * {@link PlaylistAdapterListener}.
     */
    final GooglePlayPlaylistListFragment.PlaylistAdapter owner;

    /**
     * Constructor for {@link PlaylistAdapterListener} that takes in an {@link GooglePlayPlaylistListFragment.PlaylistAdapter}
     * as a parameter.
     *
     * @param owner The owning {@link GooglePlayPlaylistListFragment.PlaylistAdapter}
     */
    PlaylistAdapterListener(GooglePlayPlaylistListFragment.PlaylistAdapter owner){
        this.owner = owner;
    }


    @Override
    public void onThumbnailFetched(AlbumArtResult result){
        // getView runs again for the visible rows, and rows still without art request it again
        // only while the list is not scrolling.
        owner.notifyDataSetChanged();
    }

}
