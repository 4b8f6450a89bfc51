package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayAlbum;

/**
 * A listener for handling when a album menu is clicked.
 */
class AlbumMenuClickListener implements View.OnClickListener {
    /**
     * The owning {@link GooglePlayGenreAlbumListFragment.GenreAlbumAdapter}.
     */
    final GooglePlayGenreAlbumListFragment.GenreAlbumAdapter owner;

    /**
     * The {@link GooglePlayAlbum} that this listener belongs to.
     */
    final GooglePlayAlbum album;

    /**
     * Constructor for {@link AlbumMenuClickListener} that takes in a {@link GooglePlayGenreAlbumListFragment.GenreAlbumAdapter}
     * and a {@link GooglePlayAlbum} as parameters.
     *
     * @param owner The owning {@link GooglePlayGenreAlbumListFragment.GenreAlbumAdapter}
     * @param album The {@link GooglePlayAlbum}
     */
    AlbumMenuClickListener(GooglePlayGenreAlbumListFragment.GenreAlbumAdapter owner, GooglePlayAlbum album){
        this.owner = owner;
        this.album = album;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // The clicked view is the popup anchor. The album is fixed when the listener is built, so
        // a row rebound to another album needs a new listener.
        owner.fragment.showAlbumMenu(v, album);
    }
}
