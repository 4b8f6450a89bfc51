/*
 * Handles taps in the playlist picker: item 0 opens the create-playlist dialog, other items start
 * an AddTracksTask for the matching stored playlist, and positive or negative button presses are
 * ignored.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.DialogInterface;

import com.solrovia.playfi.sdk.googleplaymusic.GooglePlayPlaylist;

class PlaylistClickListener implements DialogInterface.OnClickListener {
    final PlaylistDialogs pickerDialog;

    PlaylistClickListener(PlaylistDialogs dialog) {

        pickerDialog = dialog;


    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which != DialogInterface.BUTTON_NEGATIVE && which != DialogInterface.BUTTON_POSITIVE) {
            if (which == 0) // "Create new Playlist" option
            {

                pickerDialog.showCreatePlaylistDialog();

            } else {
                // Stored playlists start at item 2, so for example which 3 selects
                // playlists.get(1).
                GooglePlayPlaylist playlist = pickerDialog.playlists.get(which - 2);

                pickerDialog.addTask = pickerDialog.new AddTracksTask();
                pickerDialog.addTask.execute(playlist);

            }
        }
    }

}
