/*
 * Handles a dialog button press by asking the listener to create a new playlist for the held
 * songs. The name is always empty, and the button index in which is ignored.
 */
package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

// A click listener to add the Song list dialog
final class PlaylistDialogClickListener implements DialogInterface.OnClickListener {
    final PlaylistDialogs.AddToPlaylistDialogListener listener;
    final Context context;
    final ArrayList songs;
    PlaylistDialogClickListener(PlaylistDialogs.AddToPlaylistDialogListener listener, Context context, ArrayList songs){
        this.listener = listener;
        this.context = context;
        this.songs = songs;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onCreateNewPlaylist(context, songs, "");
    }
}
