/*
 * Click listener that passes the service account captured at construction to the host fragment's
 * startDelete when its dialog button is pressed.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.ServiceAccount;

class SpotifyDialogAcceptListener implements DialogInterface.OnClickListener {
    final SpotifyGroupsFragment host;
    final ServiceAccount device;

    SpotifyDialogAcceptListener(SpotifyGroupsFragment host, ServiceAccount device) {
        this.host = host;
        this.device = device;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index is not checked.
        host.startDelete(device);
    }
}
