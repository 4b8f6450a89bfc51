/*
 * Handles a tap in the single-song add-to-playlist list built by
 * PlaylistDialogs.createAddToPlaylistDialog. Row 0 starts creating a new playlist, and any later
 * row adds the song to the playlist at row - 1. Each outcome goes to the optional
 * PlaylistDialogListener when one was given, and otherwise to the matching static dialog in
 * PlaylistDialogs.
 */
package com.solrovia.playfi.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.PlaylistDialogs.PlaylistDialogListener;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.sdk.controller.SongMetadata;

import androidx.core.content.ContextCompat;

import java.util.List;

final class AddSongToPlaylistClickListener implements DialogInterface.OnClickListener {
    final PlaylistDialogListener listener;
    final Context context;
    final SongMetadata song;
    final List playlists;

    AddSongToPlaylistClickListener(PlaylistDialogListener listener, Context context, SongMetadata song, List playlists) {
        this.listener = listener;
        this.context = context;
        this.song = song;
        this.playlists = playlists;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.warn("PlaylistHelper", "addToPlaylistDialog - clicked " + which);
        if (which == 0) {
            // A null listener falls back to showing the built-in new-playlist dialog with an empty
            // name.
            if (listener != null) {
                listener.onCreateNewPlaylist(context, song, "");
            } else {
                PlaylistDialogs.showNewPlaylistDialog(context, song);
            }
        } else {
            // Without write-storage permission the tap is dropped silently.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // A result of -1 means the track was already in the playlist.
            if (LocalMediaLibrary.getInstance().addSongToPlaylist((Playlist2) playlists.get(which - 1), song) == -1) {
                Logger.error("PlaylistHelper", "Track " + song.getSongName() + " was already in playlist!");
                // The same fallback applies here: the listener callback if one is present,
                // otherwise the already-added dialog.
                if (listener != null) {
                    listener.onAlreadyAdded(context);
                } else {
                    PlaylistDialogs.showAlreadyAddedDialog(context);
                }
            } else {
                // Any result other than -1 counts as success, and the toast names both the song
                // and the playlist.
                Toast.makeText(context, song.getSongName() + " " + context.getResources().getString(R.string.added_to) + " " + ((Playlist2) playlists.get(which - 1)).getName(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
