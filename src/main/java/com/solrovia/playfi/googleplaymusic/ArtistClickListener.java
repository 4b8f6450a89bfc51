/*
 * Click listener for one artist row. It keeps that row's artist and passes the tapped view, which
 * serves as the menu anchor, and the artist to the adapter's fragment's showArtistMenu.
 */
package com.solrovia.playfi.googleplaymusic;

import android.view.View;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayArtist;

class ArtistClickListener implements View.OnClickListener {

    final ArtistsListFragment.ArtistsAdapter adapter;

    final GooglePlayArtist artist;

    ArtistClickListener(ArtistsListFragment.ArtistsAdapter adapter, GooglePlayArtist artist) {
        this.adapter = adapter;
        this.artist = artist;
    }

    @Override
    public void onClick(View arg0) {
        adapter.fragment.showArtistMenu(arg0, artist);
    }
}
