/*
 * Dialog button listener that reloads playlists by starting a fresh LoadPlaylistsTask, whichever
 * button fires it.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener{

    final PlaylistDialogs dialog;

    RetryClickListener(PlaylistDialogs dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A new instance is needed because an AsyncTask executes only once.
        this.dialog.loadTask = this.dialog.new LoadPlaylistsTask();
        this.dialog.loadTask.execute();
    }
}
