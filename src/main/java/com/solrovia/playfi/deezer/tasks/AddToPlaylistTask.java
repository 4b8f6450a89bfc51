/*
 * Adds one Deezer track to a playlist on a worker thread and reports the outcome on the main
 * thread through local broadcasts. The constructor captures the facade and all inputs.
 * doInBackground may first look up the playlist id from its name, then calls addTrackToPlaylist
 * and keeps any API error in lastError. onPostExecute uses the result and lastError to mark the
 * playlist screens in the session selection and to send a success or failure intent carrying the
 * track and playlist names.
 */
package com.solrovia.playfi.deezer.tasks;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.SelectedKeys;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.sdk.deezer.models.Playlist;
import com.solrovia.playfi.widget.PriorityTask;

public class AddToPlaylistTask extends PriorityTask<Void, Void, DeezerError> {

    private DeezerFacade api;
    private String trackName;
    private final String playlistName;
    private long trackId;
    private long playlistId;
    private LocalBroadcastManager callback;
    /**
     * When true, playlistId is replaced by the id found through playlistName before the add;
     * otherwise the id given to the constructor is used as is.
     */
    private final boolean byName;

    /**
     * Set only when the add throws a DeezerException; onPostExecute reads it to decide the
     * already_added extra.
     */
    private com.solrovia.playfi.sdk.deezer.models.Error lastError;

    public AddToPlaylistTask(String playlistName, long playlistId, String trackName, long trackId, boolean byName, LocalBroadcastManager callback) {
        api = DeezerFacade.getInstance();
        this.playlistName = playlistName;
        this.playlistId = playlistId;
        this.trackName = trackName;
        this.trackId = trackId;
        this.byName = byName;
        this.callback = callback;
    }

    @Override
    protected DeezerError doInBackground(Void... params) {
        DeezerError error = DeezerError.PLAYFI_DEEZER_SUCCESS;

        try {
            if (byName) { //need the id so look the playlist up by its name
                Playlist playlist = api.getPlaylist(playlistName);
                // A null lookup or an id of zero or less leaves playlistId at the constructor
                // value, so the add still runs with that id.
                if (playlist != null && playlist.getPlaylistId() > 0) {
                    playlistId = playlist.getPlaylistId();
                }
            }

            // A false return without an exception maps to the generic request failure; lastError
            // stays null then, so the failure broadcast sends already_added as false.
            if(!api.addTrackToPlaylist(trackId, playlistId)) {
                error = DeezerError.PLAYFI_DEEZER_REQ_ERROR_FAILED;
            }
        } catch (DeezerException e) {
            error = e.getErrorEnum();
            lastError = e.getError();
        }
        return error;
    }

    @Override
    protected void onPostExecute(DeezerError error) {
        if (error == DeezerError.PLAYFI_DEEZER_SUCCESS) {
            // Marks the favourite-playlists list and this playlist's contents, keyed by its id, in
            // the session selection.
            SelectedKeys selection = DeezerSingleton.getInstance().getSession();
            selection.add("FavoritePlaylistsFragment");
            selection.addKeyed("PlaylistContentsFragment", String.valueOf(playlistId));

            if (callback != null) {
                Intent message = new Intent();
                message.setAction("com.solrovia.playfi.deezer.add_to_playlist_success");
                message.putExtra("com.solrovia.playfi.deezer.extra.track_name", trackName);
                message.putExtra("com.solrovia.playfi.deezer.extra.playlist_name", playlistName);
                callback.sendBroadcast(message);
            }
        } else {
            if (callback != null) {
                boolean alreadyAdded = false;
                // an error code of 500 is reported as the track already being in the playlist
                if(lastError != null && lastError.getCode() == 500) {
                    alreadyAdded = true;
                }
                Intent message = new Intent();
                message.setAction("com.solrovia.playfi.deezer.add_to_playlist_failure");
                message.putExtra("com.solrovia.playfi.deezer.extra.track_name", trackName);
                message.putExtra("com.solrovia.playfi.deezer.extra.playlist_name", playlistName);
                message.putExtra("com.solrovia.playfi.deezer.extra.already_added", alreadyAdded);
                callback.sendBroadcast(message);
            }
        }
    }
}
