/*
 * Runs user actions from Deezer menus. Adding or removing a favorite track and removing a track
 * from a playlist run as background tasks. Opening album contents or an artist's tracks, and
 * showing the add-to-playlist dialog, are done by sending a local broadcast with the needed
 * extras. Each background task is stored in pendingTasks under a key built from the track id and
 * removed when it finishes. On success the tasks mark other screens as stale through session keys
 * so those screens reload. Failures show a toast or, for an already-favorited track, an
 * alert-dialog broadcast. Strings are read once in the constructor, while the Context is held only
 * weakly.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.AlertDialogFragment;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.deezer.ui.SelectedKeys;
import com.solrovia.playfi.sdk.deezer.DeezerContentType;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeezerActions {
    private final DeezerFacade deezerService;
    /**
     * Held weakly, so a task that finishes after the screen is gone finds null and skips its
     * toasts and broadcasts.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Keyed by "deezerFavoriteUpdate-" plus the track id; a second task for the same track
     * replaces the entry, and insertion order is kept.
     */
    private final Map<String, BaseDeezerTask> pendingTasks = new LinkedHashMap<>();

    /**
     * Menu labels compared against in toggleFavoriteTrack to choose between adding and removing.
     */
    private final String addFavoriteText;
    private final String removeFavoriteText;
    /**
     * Format strings filled with the track title (and, for the removed text, also the playlist
     * name) when results are shown.
     */
    private final String trackAddedText;
    private final String trackAlreadySavedText;
    private final String trackRemovedText;

    public DeezerActions(Context context) {
        deezerService = DeezerFacade.getInstance();
        contextRef = new WeakReference<>(context);

        Resources res = context.getResources();

        addFavoriteText = res.getString(R.string.Add_To_Favorites);
        removeFavoriteText = res.getString(R.string.Remove_From_Favorites);
        trackAddedText = res.getString(R.string.Track_Name_Was_Successfully_Added_To_Your_Favorite_Tracks);
        trackAlreadySavedText = res.getString(R.string.Track_Name_Is_Already_Saved_In_Your_Favorite_Track_List);
        trackRemovedText = res.getString(R.string.Tidal_String_Removed_From_Playlist);
    }

    /**
     * The caller passes the label text of the selected entry. It is matched against the add and
     * remove labels without regard to case, and any other text returns without starting a task.
     * For example, text equal to the add label starts a FavoriteTrackTask with favorite set to
     * true.
     */
    public void toggleFavoriteTrack(long trackId, String trackTitle, String trackFavoriteText) {
        final boolean favorite;

        if (trackFavoriteText.equalsIgnoreCase(addFavoriteText)) {
            favorite = true;
        } else if (trackFavoriteText.equalsIgnoreCase(removeFavoriteText)) {
            favorite = false;
        } else {
            return;
        }

        FavoriteTrackTask task = new FavoriteTrackTask(favorite, trackId, trackTitle);

        // Stored before execute, so the entry already exists when onPostExecute removes it.
        pendingTasks.put(favoriteTaskKey(trackId), task);

        task.execute();
    }

    /**
     * Opens nothing itself; it only broadcasts the album_contents_fragment action with the album
     * id, name, images and artist name as extras.
     */
    public void launchAlbumContents(long albumId, String albumName, String albumImage, String artistImage, String artistName, LocalBroadcastManager localBroadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.deezer.album_contents_fragment");

        Bundle extras = new Bundle();

        extras.putLong("com.solrovia.playfi.deezer.extra.album_id", albumId);
        extras.putString("com.solrovia.playfi.deezer.extra.album_name", albumName);
        extras.putString("com.solrovia.playfi.deezer.extra.album_image_url", albumImage);
        // The artistImage argument goes under the album_background_image_url key.
        extras.putString("com.solrovia.playfi.deezer.extra.album_background_image_url", artistImage);
        extras.putString("com.solrovia.playfi.deezer.extra.artist_name", artistName);

        intent.putExtras(extras);

        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts the add_to_playlist_dialog_fragment action carrying the track id and name.
     */
    public void launchAddToPlaylistDialog(long trackId, String trackName, LocalBroadcastManager localBroadcastManager) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.deezer.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.track_name", trackName);
        intent.setAction("com.solrovia.playfi.deezer.add_to_playlist_dialog_fragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    public void removeTrackFromPlaylist(long trackId, long playlistId, String trackName, String playlistName) {
        RemoveFromPlaylistTask task = new RemoveFromPlaylistTask(trackId, playlistId, trackName, playlistName);
        // Uses the same key format as favorite tasks, so a pending favorite task for the same
        // track id is replaced in pendingTasks by this one.
        pendingTasks.put(favoriteTaskKey(trackId), task);
        task.execute();
    }

    /**
     * Broadcasts the launch_artist_tracks action with the artist id, name, album count and image
     * URL as extras.
     */
    public void launchArtistTracks(long artistId, String artistName, int numberAlbums, String imageUrl, LocalBroadcastManager localBroadcastManager) {
        Intent intent = new Intent("com.solrovia.playfi.deezer.launch_artist_tracks");
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_id", artistId);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_name", artistName);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_number_of_albums", numberAlbums);
        intent.putExtra("com.solrovia.playfi.deezer.extra.artist_image_url", imageUrl);
        localBroadcastManager.sendBroadcast(intent);
    }

    private String favoriteTaskKey(long trackId) {
        return "deezerFavoriteUpdate-" + trackId;
    }

    /**
     * Shared base for the two tasks here, fixing the priority value they report to BackgroundTask.
     */
    private abstract class BaseDeezerTask extends BackgroundTask<Void, Void, DeezerError> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Adds the track to the favorites through addToFavorites, or removes it through
     * removeFromFavorites when isFavorite is false. Only a true add result leads to the "added" toast.
     */
    private class FavoriteTrackTask extends BaseDeezerTask {

        private final boolean isFavorite;
        private final long trackId;
        private final String trackTitle;

        /**
         * Set only by the add call and left false for removals, so a removal never shows the
         * toast.
         */
        private boolean favorited;
        /**
         * Kept from the exception so onPostExecute can read the numeric Deezer error code.
         */
        private com.solrovia.playfi.sdk.deezer.models.Error lastError;

        public FavoriteTrackTask(boolean isFavorite, long trackId, String trackTitle) {
            this.isFavorite = isFavorite;
            this.trackId = trackId;
            this.trackTitle = trackTitle;
        }

        @Override
        protected DeezerError doInBackground(Void... params) {
            // Starts as success and is replaced only when the service throws.
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {
                if (isFavorite) {
                    favorited = deezerService.addToFavorites(trackId, DeezerContentType.TRACK);
                } else {
                    deezerService.removeFromFavorites(trackId, DeezerContentType.TRACK);
                }
            } catch (DeezerException exception) {
                // The enum picks the branch in onPostExecute, and the model error carries the code
                // checked there.
                result = exception.getErrorEnum();
                lastError = exception.getError();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DeezerError deezerError) {
            // Removes the entry under the same track key used when the task was queued.
            pendingTasks.remove(favoriteTaskKey(trackId));

            Context context = contextRef.get();

            if (deezerError == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                SelectedKeys hashMap = DeezerSingleton.getInstance().getSession();

                // Marks favorite albums, album contents and favorite playlists as stale; a screen
                // clears its key when it reloads, as FavoriteAlbumsFragment does.
                hashMap.add("FavoriteAlbumsFragment");
                hashMap.add("AlbumContentsFragment");
                hashMap.add("FavoritePlaylistsFragment");

                if (context != null && favorited) {
                    String preAdd = trackAddedText;
                    // trackAddedText is a format string whose placeholder is filled with the track
                    // title.
                    String toastText = String.format(preAdd, trackTitle);
                    Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                }
            } else if (deezerError == DeezerError.PLAYFI_DEEZER_JSON_ERROR) {
                // error code 801: the track is already in the favorite tracks
                if (lastError != null && lastError.getCode() == 801L && context != null) {
                    // Reached only for code 801 with a live context; a JSON error with any other
                    // code shows nothing.
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

                    Intent intent = new Intent();

                    // The dialog is titled with the track name and offers only a positive OK
                    // button.
                    intent.putExtra("alert_dialog_title",
                            trackTitle);

                    String message = String.format(trackAlreadySavedText, trackTitle);

                    intent.putExtra("alert_dialog_message",
                            message);

                    intent.putExtra("alert_dialog_positive_button_text",
                            context.getString(R.string.OK));
                    // Tags the dialog with TRACK_ALREADY_FAVORITED for AlertDialogFragment.
                    intent.putExtra("alert_dialog_task_enum",
                            AlertDialogFragment.AlertDialogTask.TRACK_ALREADY_FAVORITED);
                    intent.setAction("com.solrovia.playfi.deezer.launch_alert_dialog");

                    localBroadcastManager.sendBroadcast(intent);
                }
            } else {
                // Any other error is shown as the enum's string form in a toast.
                if (context != null)
                    Toast.makeText(context, "" + deezerError, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Calls removeTrackFromPlaylist in the background. On success it marks the playlist's contents
     * screen and the favorite playlists screen as stale.
     */
    private class RemoveFromPlaylistTask extends BaseDeezerTask {

        private final long trackId;
        private final long playlistId;
        private final String trackName;

        /**
         * True only when removeTrackFromPlaylist returned true; both the toast and the refresh
         * broadcast depend on it.
         */
        private boolean removed;
        private String playlistName;

        RemoveFromPlaylistTask(long trackId, long playlistId, String trackName, String playlistName) {
            this.trackId = trackId;
            this.trackName = trackName;
            this.playlistId = playlistId;
            this.playlistName = playlistName;
        }

        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {
                removed = deezerService.removeTrackFromPlaylist(trackId, playlistId);
            } catch (DeezerException exception) {
                result = exception.getErrorEnum();
            }

            return result;
        }

        @Override
        protected void onPostExecute(DeezerError deezerError) {
            pendingTasks.remove(favoriteTaskKey(trackId));

            Context context = contextRef.get();
            // Null when the context is gone; it is used only inside the branch that has already
            // checked the context.
            LocalBroadcastManager localBroadcastManager = context != null ? LocalBroadcastManager.getInstance(context) : null;

            if (deezerError == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                SelectedKeys hashMap = DeezerSingleton.getInstance().getSession();
                // Marks the contents of this one playlist as stale by keying on its id, as well as
                // the favorite playlists screen.
                hashMap.addKeyed("PlaylistContentsFragment", String.valueOf(playlistId));
                hashMap.add("FavoritePlaylistsFragment");

                if (context != null && removed) {
                    String preAdd = trackRemovedText;

                    // trackRemovedText takes two placeholders, filled in order with the track name
                    // and the playlist name.
                    String toastText = String.format(preAdd, trackName, playlistName);
                    Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    // FavoritePlaylistsReceiver handles this action by clearing the
                    // favorite-playlists key set just above and reloading its list.
                    intent.setAction("com.solrovia.playfi.deezer.update_playlist_tracks");
                    localBroadcastManager.sendBroadcast(intent);
                }
            } else {
                if (context != null)
                    Toast.makeText(context, "" + deezerError, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
