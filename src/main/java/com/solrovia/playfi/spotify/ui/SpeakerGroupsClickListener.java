/*
 * Opens the Spotify speaker groups screen when its button on the connect screen is tapped, logging
 * the click and delegating to SpotifyConnectFragment.openGroupsFragment.
 */
package com.solrovia.playfi.spotify.ui;

import android.view.View;

import com.solrovia.playfi.Logger;

class SpeakerGroupsClickListener implements View.OnClickListener {

    final SpotifyConnectFragment fragment;

    SpeakerGroupsClickListener(final SpotifyConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Logger.verbose(SpotifyConnectFragment.packageName, SpotifyConnectFragment.logPrefix + "onClick for Spotify Speaker Groups");
        fragment.openGroupsFragment();
    }
}
