/*
 * Handles dialog keys: the first search-key event is consumed. A back-key event whose action is
 * not ACTION_DOWN asks the listener to create a new playlist for the held songs with an empty
 * name. The dialog is then dismissed.
 */
package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.util.ArrayList;

// A key listener to AddToPlaylist dialog
final class PlaylistDialogKeyListener implements DialogInterface.OnKeyListener {
    final PlaylistDialogs.AddToPlaylistDialogListener listener;
    final Context context;
    final ArrayList songs;
    PlaylistDialogKeyListener(PlaylistDialogs.AddToPlaylistDialogListener listener, Context context, ArrayList songs){
        this.listener = listener;
        this.context = context;
        this.songs = songs;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            listener.onCreateNewPlaylist(context, songs, "");
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
