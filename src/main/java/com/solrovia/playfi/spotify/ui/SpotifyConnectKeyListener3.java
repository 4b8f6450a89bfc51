/*
 * Returns true only for an initial search key event, with repeat count zero, so that press is
 * swallowed; everything else falls through to the dialog.
 */
package com.solrovia.playfi.spotify.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SpotifyConnectKeyListener3 implements DialogInterface.OnKeyListener {

    final SpotifyGroupSelectDeviceFragment fragment;

    SpotifyConnectKeyListener3(final SpotifyGroupSelectDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0));
    }
}
