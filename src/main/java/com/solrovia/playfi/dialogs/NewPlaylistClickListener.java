/*
 * Runs when OK is pressed in the single-song new-playlist dialog. It validates the typed name,
 * creates the playlist through LocalMediaLibrary, looks the new playlist up by the returned id and
 * adds the song to it. Rejected names go to the optional listener's onNameRejected, or to
 * PlaylistDialogs.showInvalidNameDialog when no listener was given. A flag tells a duplicate name
 * apart from an invalid one.
 */
package com.solrovia.playfi.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.PlaylistDialogs.PlaylistDialogListener;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.Playlist2;
import com.solrovia.playfi.sdk.controller.SongMetadata;

import androidx.core.content.ContextCompat;

import java.util.List;

final class NewPlaylistClickListener implements DialogInterface.OnClickListener {
    final EditText text;
    final PlaylistDialogListener listener;
    final Context context;
    final SongMetadata song;

    NewPlaylistClickListener(EditText text, PlaylistDialogListener listener, Context context, SongMetadata song) {
        this.text = text;
        this.listener = listener;
        this.context = context;
        this.song = song;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String playlistName = text.getText().toString();

        Logger.info("PlaylistHelper", "createNewPlaylistDialog - playlist name: \"" + playlistName + "\"");

        // Verify that the user entered a valid name
        if (org.apache.commons.lang3.StringUtils.isBlank(playlistName)) {
            // isBlank rejects null, empty and whitespace-only text, so a name of three spaces is
            // reported as invalid, not as a duplicate. This check runs before the permission
            // check.
            if (listener != null) {
                listener.onNameRejected(context, false, song);
            } else {
                PlaylistDialogs.showInvalidNameDialog(context, false, song);
            }
            return;
        }

        // Without write-storage permission nothing is created and no feedback is shown.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        int playlistId = LocalMediaLibrary.getInstance().createPlaylist(playlistName);
        // createPlaylist signals failure with negative codes: -1 for an invalid name and -2 for a
        // name already in use. Any other value is taken as the new playlist's id.
        if (playlistId == -1) {
            Logger.info("PlaylistHelper", "createNewPlaylistDialog - invalid name");
            if (listener != null) {
                listener.onNameRejected(context, false, song);
            } else {
                PlaylistDialogs.showInvalidNameDialog(context, false, song);
            }
            return;
        } else if (playlistId == -2) {
            Logger.info("PlaylistHelper", "createNewPlaylistDialog - duplicate name");
            if (listener != null) {
                listener.onNameRejected(context, true, song);
            } else {
                PlaylistDialogs.showInvalidNameDialog(context, true, song);
            }
            return;
        }

        Logger.info("PlaylistHelper", "createNewPlaylistDialog - valid!");

        Playlist2 playlist = null;
        List<Playlist2> playlists = LocalMediaLibrary.getInstance().getPlaylists();
        // Searches every playlist in turn for the returned id and stops at the first match.
        for(Playlist2 temp : playlists){
            if(temp.getId() == playlistId){
                playlist = temp;
                break;
            }
        }

        // If no playlist has that id, the song is not added and only an error is logged.
        if(playlist == null){
            Logger.error("PlaylistHelper", "createNewPlaylistDialog - the playlist " + playlistName + "is null!!! Id should be " + playlistId);
            return;
        }

        LocalMediaLibrary.getInstance().addSongToPlaylist(playlist, song);
        Toast.makeText(context, song.getSongName() + " " + context.getResources().getString(R.string.added_to) + " " + playlist.getName(), Toast.LENGTH_SHORT).show();
    }
}
