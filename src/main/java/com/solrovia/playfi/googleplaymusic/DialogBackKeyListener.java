/*
 * Key listener for a playlist dialog. It consumes the first search press, and on release of back
 * it dismisses the current dialog and reloads the playlists with a new LoadPlaylistsTask.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    final PlaylistDialogs dialog;

    DialogBackKeyListener(PlaylistDialogs dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
            return true;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN){
            dialog.dismiss();

            // A new task instance is required because an AsyncTask can be executed only once.
            this.dialog.loadTask = this.dialog.new LoadPlaylistsTask();
            this.dialog.loadTask.execute();
            return true;
        }
        return false;
    }
}
