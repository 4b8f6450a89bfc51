/*
 * Dialog button listener that moves on to group creation by calling startGroupLoader on the device
 * selection fragment.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

class SpotifyConnectCancelListener implements DialogInterface.OnClickListener {

    final SpotifyGroupSelectDeviceFragment fragment;

    SpotifyConnectCancelListener(final SpotifyGroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startGroupLoader();
    }
}
