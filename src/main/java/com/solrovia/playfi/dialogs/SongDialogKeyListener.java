package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solrovia.playfi.sdk.controller.SongMetadata;

// A key listener to add Song dialog
final class SongDialogKeyListener implements DialogInterface.OnKeyListener {
    final PlaylistDialogs.PlaylistDialogListener listener;
    final Context context;
    final SongMetadata song;
    SongDialogKeyListener(PlaylistDialogs.PlaylistDialogListener listener, Context context, SongMetadata song){
        this.listener = listener;
        this.context = context;
        this.song = song;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes only the first search key event; repeats pass through. Back acts on the
        // non-down event, so a single press triggers it once.
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN) {
            // With no listener, falls back to the new-playlist dialog for this song. Either way
            // the dialog is then dismissed.
            if(listener != null){
                listener.onCreateNewPlaylist(context, song, "");
            }else{
                PlaylistDialogs.showNewPlaylistDialog(context, song);
            }
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
