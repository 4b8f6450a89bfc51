/*
 * Handles a tap in the add-album-to-playlist list built by
 * PlaylistDialogs.createAddAlbumToPlaylistDialog. Row 0 hands the track list to the listener to
 * create a new playlist. Any other row adds all the tracks to the existing playlist at that
 * position, then reports the result by a toast or a callback.
 */
package com.solrovia.playfi.dialogs;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.dialogs.PlaylistDialogs.AddToPlaylistDialogListener;
import com.solrovia.playfi.localmedia.LocalMediaLibrary;
import com.solrovia.playfi.localmedia.Playlist2;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

final class AddAlbumToPlaylistClickListener implements DialogInterface.OnClickListener {
    final AddToPlaylistDialogListener listener;
    final Context context;
    final ArrayList albums;
    final List playlists;

    AddAlbumToPlaylistClickListener(AddToPlaylistDialogListener albumListener, Context context, ArrayList albums, List playlists) {
        this.listener = albumListener;
        this.context = context;
        this.albums = albums;
        this.playlists = playlists;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger.warn("PlaylistHelper", "addToPlaylistDialog - clicked " + which);
        // Row 0 is always the Create New Playlist entry, and playlist i sits at row i + 1.
        if (which == 0) {
            listener.onCreateNewPlaylist(context, albums, "");
        } else {
            // Without write-storage permission the click ends here, with no toast and no callback.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // which - 1 maps the row back to the list, so tapping row 3 picks playlists.get(2).
            int added = LocalMediaLibrary.getInstance().addSongsToPlaylist((Playlist2) playlists.get(which - 1), albums);

            if (added > 0) {
                String tracksAddedString = context.getResources().getString(R.string.tracks_added_to);
                // A count of exactly 1 switches to the singular wording.
                if (added == 1) {
                    tracksAddedString = context.getResources().getString(R.string.track_added_to);
                }
                Toast.makeText(context, String.valueOf(added) + " " + tracksAddedString + " " + ((Playlist2) playlists.get(which - 1)).getName(), Toast.LENGTH_SHORT).show();
            } else {
                // A count of zero or less goes to the already-added callback instead of a toast.
                listener.onAlreadyAddedTracks(context);
            }
        }
    }
}
