package com.solrovia.playfi.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import com.solrovia.playfi.sdk.controller.SongMetadata;

// A click listener to add Song dialog
final class SongDialogClickListener implements DialogInterface.OnClickListener {
    final PlaylistDialogs.PlaylistDialogListener listener;
    final Context context;
    final SongMetadata song;
    SongDialogClickListener(PlaylistDialogs.PlaylistDialogListener listener, Context context, SongMetadata song){
        this.listener = listener;
        this.context = context;
        this.song = song;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a listener the song is added under an empty name. Otherwise the new-playlist
        // dialog opens for the song.
        if(listener != null){
            listener.onCreateNewPlaylist(context, song, "");
        }else{
            PlaylistDialogs.showNewPlaylistDialog(context, song);
        }
    }
}
