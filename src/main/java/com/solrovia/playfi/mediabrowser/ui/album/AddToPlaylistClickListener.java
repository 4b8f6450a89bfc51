/*
 * Dialog button handler that, whichever button is pressed, asks the owning playlist fragment to
 * show its rename dialog.
 */
package com.solrovia.playfi.mediabrowser.ui.album;

import android.content.DialogInterface;

class AddToPlaylistClickListener implements DialogInterface.OnClickListener {

    final SongsOfAPlaylistFragment fragment;

    AddToPlaylistClickListener(SongsOfAPlaylistFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        fragment.showRenameDialog();
    }
}
