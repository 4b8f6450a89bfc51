/*
 * Dialog button listener that calls showCreatePlaylistDialog on the stored PlaylistDialogs,
 * whichever button fires it.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{

    final PlaylistDialogs dialog;

    CancelClickListener(PlaylistDialogs dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // this.dialog is the PlaylistDialogs, not the clicked dialog parameter.
        this.dialog.showCreatePlaylistDialog();

    }
}
