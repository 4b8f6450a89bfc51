package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

/**
 * A listener for handling when a artist menu is clicked.
 */
class ArtistMenuClickListener implements View.OnClickListener {

    /**
     * The owning {@link GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter}.
     */
    final GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter owner;

    /**
     * The {@link GooglePlayArtist} that this listener belongs to.
     */
    final GooglePlayArtist artist;

    /**
     * Constructor for {@link ArtistMenuClickListener} that takes in a {@link GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter}
     * and a {@link GooglePlayArtist} as parameters.
     *
     * @param owner The owning {@link GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter}
     * @param artist The {@link GooglePlayArtist}
     */
    ArtistMenuClickListener(GooglePlayMusicSearchArtistsListFragment.ArtistsAdapter owner, GooglePlayArtist artist){
        this.owner = owner;
        this.artist = artist;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The clicked view is the popup anchor. The artist is fixed when the listener is built, so
        // a recycled row needs a new listener for its new artist.
        owner.fragment.showArtistMenu(v, artist);
    }
}
