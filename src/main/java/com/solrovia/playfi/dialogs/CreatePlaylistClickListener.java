/*
 * Confirms a new-playlist dialog by reading the typed name, asking the shared LocalMediaLibrary to
 * create a playlist, and adding the held songs to it. Rejected names go back to the
 * AddToPlaylistDialogListener through onNameRejected, whose boolean is true only for the duplicate
 * case. On success the new playlist is found again by its id, and a toast reports how many tracks
 * were added.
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
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.Playlist2;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

final class CreatePlaylistClickListener implements DialogInterface.OnClickListener{
    // Creates a playlist with the entered name and adds the songs to it
    final EditText nameInput;
    /**
     * Receives onNameRejected callbacks so the caller can show the matching error and keep the
     * songs.
     */
    final PlaylistDialogs.AddToPlaylistDialogListener listener;
    final Context context;
    final ArrayList songs;
    CreatePlaylistClickListener(EditText nameInput, PlaylistDialogs.AddToPlaylistDialogListener listener, Context context, ArrayList songs){
        this.nameInput = nameInput;
        this.listener = listener;
        this.context = context;
        this.songs = songs;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString();
        Logger.info("PlaylistHelper", "createNewPlaylistDialog - playlist name: \"" + name + "\"");
        // When StringUtils.isBlank accepts the name, the same error as for an invalid name is shown and nothing
        // is created.
        if(StringUtils.isBlank(name)){
            listener.onNameRejected(context, false, songs);
            return;
        }
        // Without write-storage permission it returns here silently, with no callback and no
        // toast.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        LocalMediaLibrary library = LocalMediaLibrary.getInstance();
        int id = library.createPlaylist(name);
        // createPlaylist signals failure through its result: -1 and -2 are rejections, and any
        // other value is used as the new playlist's id.
        if(id == -1){
            Logger.info("PlaylistHelper", "createNewPlaylistDialog - invalid name");
            listener.onNameRejected(context, false, songs);
        }else if(id == -2){
            Logger.info("PlaylistHelper", "createNewPlaylistDialog - duplicate name");
            listener.onNameRejected(context, true, songs);
        }else{
            Logger.info("PlaylistHelper", "createNewPlaylistDialog - valid!");
            List<Playlist2> playlist2s = library.getPlaylists();
            Playlist2 playlist = null;
            // createPlaylist returns only an id, so the Playlist2 object is found by a linear scan
            // of the library's playlists.
            for(Playlist2 playlist2 : playlist2s){
                if(playlist2.getId() == id){
                    playlist = playlist2;
                    break;
                }
            }
            if(playlist != null){
                int numberOfSongs = library.addSongsToPlaylist(playlist, songs);
                // No toast appears when no songs were added. For 3 songs the message is "3 " plus
                // the plural tracks_added_to text plus " " plus the playlist name.
                if (numberOfSongs > 0) {
                    String toastMessage = "";
                    String toastWord;
                    if (numberOfSongs == 1) {
                        toastWord = context.getResources().getString(R.string.track_added_to);
                    } else {
                        toastWord = context.getResources().getString(R.string.tracks_added_to);
                    }
                    toastMessage += numberOfSongs + " " + toastWord + " " + playlist.getName();
                    Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                }
            }else{
                Logger.error("PlaylistHelper", "createNewPlaylistDialog - the playlist " + name + "is null!!! Id should be " + id);
            }
        }
    }
}
