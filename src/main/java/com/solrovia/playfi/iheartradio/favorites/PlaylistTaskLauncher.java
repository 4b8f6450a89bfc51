package com.solrovia.playfi.iheartradio.favorites;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.StringPairSet;
import com.solrovia.playfi.sdk.iheartradio.CuratedPlaylists;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.widget.BackgroundTask;

import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper class that sends local broadcasts for playlist actions and deletes tracks from playlists.
 */
public class PlaylistTaskLauncher {

    /**
     * Weak so a pending delete does not keep the context alive; onPostExecute skips the broadcast
     * or toast once it is cleared.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Keyed by pendingTaskKey(playlistId), so a second delete on the same playlist replaces the
     * earlier entry, and whichever task finishes first removes the shared key.
     */
    private final Map<String, PlaylistAsyncTask> pendingTasks = new LinkedHashMap<>();
    private final AppSession manager = AppSession.getInstance();

    /**
     * Constructor
     *
     * @param context The parent context
     */
    public PlaylistTaskLauncher(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Broadcasts a request to launch a playlist task of type 0.
     *
     * @param playlistId       The playlist id
     * @param playlistName     The playlist name
     * @param broadcastManager The broadcast manager
     */
    public void launchPlaylistTask(String playlistId, String playlistName, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.launch_playlist_task");
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_name", playlistName);
        // The task type extra is the only difference from launchPlaylistTaskAlt, which sends 1.
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_task_type", 0);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a request to open the My Playlist Details Edit Fragment.
     *
     * @param playlist         The curated playlist object
     * @param broadcastManager The broadcast manager
     */
    public void openCuratedPlaylistEdit(CuratedPlaylists playlist, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.my_playlist_details_edit_fragment");
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.curated_playlist_object", playlist);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a request to launch a playlist task of type 1.
     *
     * @param playlistId       The playlist id
     * @param playlistName     The playlist name
     * @param broadcastManager The broadcast manager
     */
    public void launchPlaylistTaskAlt(String playlistId, String playlistName, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.launch_playlist_task");
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_name", playlistName);
        // Same action and extras as launchPlaylistTask except task type 1.
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_task_type", 1);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Deletes a track from a playlist.
     *
     * @param playlistId The playlist id
     * @param trackId    The track id
     */
    public void deleteTrackFromPlaylist(String playlistId, String trackId) {
        PlaylistAsyncTask deleteTrackTask = new DeletePlaylistTrackTask(playlistId, trackId);
        // Registered before execute so the remove in onPostExecute finds this entry.
        pendingTasks.put(pendingTaskKey(playlistId), deleteTrackTask);
        deleteTrackTask.execute();
    }

    /**
     * Broadcasts a request to add the given tracks to a playlist.
     *
     * @param playlistTrackIds Track ids that were selected earlier
     * @param broadcastManager The broadcast manager
     */
    public void addTracksToPlaylist(final int[] playlistTrackIds, LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.iheartradio.add_tracks_to_playlist");
        intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_track_ids", playlistTrackIds);
        broadcastManager.sendBroadcast(intent);
    }

    private String pendingTaskKey(String playlistId) {
        return "iHeartRadioDeleteTrackUpdate-" + playlistId;
    }

    /**
     * Abstract base class for playlist tasks
     */
    private abstract class PlaylistAsyncTask extends BackgroundTask<Void, Void, IHeartRadioError> {

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Task used to delete a track from a playlist
     */
    private class DeletePlaylistTrackTask extends PlaylistAsyncTask {

        private final String playlistId;
        private final String trackId;
        /**
         * Set only when the manager throws; stays null on the normal path.
         */
        private com.solrovia.playfi.sdk.iheartradio.Error[] errors;
        /**
         * Stays false when the call is skipped or throws, which sends onPostExecute to the toast
         * branch.
         */
        private boolean deleted;

        DeletePlaylistTrackTask(String playlistId, String trackId) {
            this.playlistId = playlistId;
            this.trackId = trackId;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... voids) {
            IHeartRadioError error = IHeartRadioError.SUCCESS;
            try {
                // Delete track from playlist
                if (!StringUtils.isEmpty(trackId)) {
                    // The manager takes an array, so the single id is wrapped into a one-element
                    // String[].
                    ArrayList<String> trackIds = new ArrayList();
                    trackIds.add(trackId);
                    String[] tracks = new String[trackIds.size()];
                    tracks = trackIds.toArray(tracks);
                    deleted = manager.deleteSongsFromPlaylist(playlistId, tracks);
                }
            } catch (IHeartRadioException tie) {
                // Kept so onPostExecute can show the first error description instead of the enum
                // text.
                errors = tie.getErrors();
                error = tie.getIHeartRadioErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(IHeartRadioError error) {
            // Removed on every outcome, success or failure.
            pendingTasks.remove(pendingTaskKey(playlistId));
            Context context = contextRef.get();
            // Both conditions are needed: SUCCESS alone is also returned when the call was
            // skipped.
            if (error == IHeartRadioError.SUCCESS && deleted) {
                IHeartRadioManager manager = IHeartRadioManager.getInstance();

                StringPairSet sessionManager = manager.getSessionManager();
                // Entries are added under both fragment names, each with a null value.
                sessionManager.add("MyPlaylistDetailsFragment", null);
                sessionManager.add("MyPlaylistsFragment", null);


                // The context may have been collected while the task ran; the session entries
                // above are still added.
                if (context != null) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                    // Notify listeners
                    Intent intent = new Intent("com.solrovia.playfi.iheartradio.delete_playlist_track_success");
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.track_id", trackId);
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.playlist_id", playlistId);
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                if (context != null) {
                    // Falls back to the error's string form; when errors is set it must hold at
                    // least one element.
                    String message = "" + error;
                    if (errors != null) {
                        message = errors[0].getDescription();
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
