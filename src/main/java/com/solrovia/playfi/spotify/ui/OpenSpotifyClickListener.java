/*
 * Opens the Spotify app from the connect screen by passing its package name and the fragment's
 * activity to AppSession.launchAppByPackage.
 */
package com.solrovia.playfi.spotify.ui;

import android.view.View;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;

class OpenSpotifyClickListener implements View.OnClickListener {

    final SpotifyConnectFragment fragment;

    OpenSpotifyClickListener(final SpotifyConnectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        Logger.verbose(SpotifyConnectFragment.packageName, SpotifyConnectFragment.logPrefix + "onClick for Open Spotify");
        AppSession.launchAppByPackage(fragment.getActivity(), "com.spotify.music");
    }
}
