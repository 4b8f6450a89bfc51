package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyAlbum;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns context-menu actions on a track into screen intents or background tasks. Running tasks are
 * kept in pendingTasks under a per-kind, per-track key so they can be cancelled, and tasks remove
 * their own key when they finish.
 */
public class RhapsodyContextMenuHandler {

    private final RhapsodyService rhapsodyController;
    /**
     * Held weakly so a pending task does not keep the Context alive; every toast checks get() for
     * null first and is skipped if the Context is gone.
     */
    private final WeakReference<Context> contextRef;

    /* Local cache for Pending tasks and their keys */
    private final Map<String, RhapsodyAsyncTask> pendingTasks;

    private final String addToFavoritesText;
    private final String removeFromFavoritesText;

    private final String addToLibraryText;
    private final String removeFromLibraryText;

    private final String addedToFavoritesText;
    private final String removedFromFavoritesText;

    private final String addedToLibraryText;
    private final String removedFromLibraryText;

    private final String addedToQueueText;
    private final String removedFromQueueText;

    private final String endOfPlaylistText;

    private final RhapsodyUpdateTracker fragmentController;

    /**
     * Constructor
     *
     * @param context Context that this handler is being instantiated in.
     */
    public RhapsodyContextMenuHandler(Context context) {
        rhapsodyController = RhapsodyService.getInstance();
        contextRef = new WeakReference<>(context);
        // Insertion order is kept, so cancelAllTasks cancels the oldest task first. A put with an
        // existing key replaces the entry without cancelling the earlier task, which then keeps
        // running but can no longer be reached from this map.
        pendingTasks = new LinkedHashMap<>();

        // Labels are read once here. The toggle methods compare menu item titles against these
        // strings to choose a direction, so menu titles must come from the same resources.
        Resources resources = context.getResources();
        addToFavoritesText = resources.getString(R.string.Rhapsody_Add_To_Favorite_Tracks);
        removeFromFavoritesText = resources.getString(R.string.Rhapsody_Remove_From_Favorite_Tracks);

        addToLibraryText = resources.getString(R.string.Rhapsody_Add_To_My_Library);
        removeFromLibraryText = resources.getString(R.string.Rhapsody_Remove_From_My_Library);

        addedToQueueText = resources.getString(R.string.Rhapsody_String_Added_To_Queue);
        removedFromQueueText = resources.getString(R.string.Rhapsody_String_Removed_From_Queue);

        addedToLibraryText = resources.getString(R.string.Rhapsody_String_Added_To_Library);
        removedFromLibraryText = resources.getString(R.string.Rhapsody_String_Removed_From_Library);
        addedToFavoritesText = resources.getString(R.string.Rhapsody_String_Added_To_Favorite_Tracks);
        removedFromFavoritesText = resources.getString(R.string.Rhapsody_String_Removed_From_Favorite_Tracks);

        endOfPlaylistText = resources.getString(R.string.Reached_the_end_of_the_playlist);

        // Fetched once; LibraryTrackUpdateTask fetches the tracker again from the singleton when
        // it finishes.
        fragmentController = RhapsodySingleton.getInstance().getListingManager();
    }

    private String libraryLookupKey(final String trackId) {
        // Each kind of task has its own prefix, so tasks of different kinds for one track never
        // share a key. For example, "T1" gives "rhapsodyLibraryLookup-T1", and a null id gives
        // "rhapsodyLibraryLookup-null".
        return "rhapsodyLibraryLookup-" + trackId;
    }

    private String libraryUpdateKey(final String trackId) {
        return "rhapsodyLibraryUpdate-" + trackId;
    }

    private String queueUpdateKey(final String trackId) {
        return "rhapsodyQueueUpdate-" + trackId;
    }

    private String trackLookupKey(final String trackId) {
        return "rhapsodyTrackLookup-" + trackId;
    }

    private String favoriteLookupKey(final String trackId) {
        return "rhapsodyFavoriteLookup-" + trackId;
    }

    private String favoriteUpdateKey(final String trackId) {
        return "rhapsodyFavoriteUpdate-" + trackId;
    }

    /**
     * Starts the radio station for the given id, or opens the radio now playing screen
     * if that station is already playing.
     *
     * @param trackId   : ID of the station which is needed to be played.
     * @param trackName : Name of the station which is needed to be played.
     * @param callback  : Callback to send the action intent to.
     */
    private void startTrack(final String trackId, final String trackName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {

        final PlayerManager playerFacade = PlayerManager.getInstance();

        final boolean selectingAlreadyPlayingTrack;

        // The station counts as already selected only if the current zone is playing or paused,
        // its source is Rhapsody radio, and the current station has artists and an id equal to
        // trackId ignoring case. If any check fails, a fresh station is started.
        if ((playerFacade.isPlaying(AppSession.getInstance().getCurrentZone())
                || playerFacade.isPaused(AppSession.getInstance().getCurrentZone()))
                && playerFacade.getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.RHAPSODY_RADIO
                && rhapsodyController.getCurrentStation() != null
                && rhapsodyController.getCurrentStation().getArtists() != null
                && rhapsodyController.getCurrentStation().getId().equalsIgnoreCase(trackId)) {
            selectingAlreadyPlayingTrack = true;
        } else {
            selectingAlreadyPlayingTrack = false;
        }

        Logger.debug("TracksContextMenuManager","startTrack - artistName = " + trackName + " + selectingAlreadyPlayingTrack: " + selectingAlreadyPlayingTrack);

        // Re-selecting the running station only opens its now playing screen, so playback is not
        // restarted.
        if (!selectingAlreadyPlayingTrack) {
            startRadioStation(trackId, trackName, callback);
        } else {
            openRadioNowPlaying(callback);
        }
    }

    /**
     * This method opens Add to Playlist dialog.
     *
     * @param trackId   Track ID of the track needed to be added in a playlist.
     * @param trackName Track Name of the track needed to be added in a playlist.
     * @param callback  : Callback to send the action intent to.
     */
    public void showAddToPlaylistDialog(String trackId, String trackName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", trackName);
        intent.setAction("com.solrovia.playfi.rhapsody.my_music_add_to_playlist_dialogfragment");
        callback.sendBroadcast(intent);
    }

    /**
     * Start a radio station.
     *
     * @param stationId   ID of station that should be played.
     * @param stationName Name of the station.
     * @param callback    Callback to send the action intent to.
     */
    private void startRadioStation(final String stationId, final String stationName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
        // Only the id and name are set; playStation receives the station with its other
        // fields unset.
        RhapsodyStation station = new RhapsodyStation();
        station.setId(stationId);
        station.setName(stationName);

        RhapsodySingleton.getInstance().playStation(callback, station, RhapsodySingleton.getInstance().getLoaderTaskClass(), RhapsodyConstants.ContentType2.RADIO);
    }

    /**
     * Starts the radio station for the given id.
     *
     * @param trackId   : ID of the station which is needed to be played.
     * @param trackName : Name of the station which is needed to be played.
     * @param callback  : Callback to send the action intent to.
     */
    public void playTrack(String trackId, String trackName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
        startTrack(trackId, trackName, callback);
    }

    /**
     * This method opens Playlist Task dialog.
     *
     * @param playlistId   : the identifier of the playlist.
     * @param playlistName : the name of the playlist for user presentation.
     * @param trackId      : Track ID of the track which is needed to be removed from playlist.
     * @param trackName    : Track name of the track which is needed to be removed from playlist.
     * @param position     : position of the track in the playlist which is needed to be removed from playlist.
     * @param callback     : Callback to send the action intent to.
     */
    public void showPlaylistTaskDialog(String playlistId, String playlistName, String trackId, String trackName, int position, androidx.localbroadcastmanager.content.LocalBroadcastManager callback, boolean isPlaylistSizeOne) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.my_music_playlist_task_dialogfragment");
        // Task type 2 tells the dialog to act on the single track at position, with
        // is_playlist_contents set to true.
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_task_type", 2);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_id", playlistId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", trackName);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_track_position", position);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.playlist_name", playlistName);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_contents", true);
        // The size-one extra is only put when true; when false it is absent from the intent.
        if (isPlaylistSizeOne) {
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.is_playlist_size_one", true);
        }
        callback.sendBroadcast(intent);
    }

    /**
     * Cancel the asynchronous tasks that are currently running for the given track.
     *
     * @param trackId The id of track to cancel the tasks for.
     */
    public void cancelTasksFor(final String trackId) {
        // Only the three lookup keys are cancelled here. Update and queue tasks for the same track
        // keep running and remove their own keys when done.
        if (pendingTasks.containsKey(favoriteLookupKey(trackId))) {
            BackgroundTask task = pendingTasks.get(favoriteLookupKey(trackId));

            if (task != null) {
                task.cancel(true);
            }

            // The key is removed even when its value is null, so a stale null entry is cleared
            // too.
            pendingTasks.remove(favoriteLookupKey(trackId));
        }

        if (pendingTasks.containsKey(libraryLookupKey(trackId))) {
            BackgroundTask task = pendingTasks.get(libraryLookupKey(trackId));

            if (task != null) {
                task.cancel(true);
            }

            pendingTasks.remove(libraryLookupKey(trackId));
        }

        if (pendingTasks.containsKey(trackLookupKey(trackId))) {
            BackgroundTask task = pendingTasks.get(trackLookupKey(trackId));

            if (task != null) {
                task.cancel(true);
            }

            pendingTasks.remove(trackLookupKey(trackId));
        }
    }

    /**
     * Cancel the asynchronous tasks that are currently running, for all tracks.
     */
    public void cancelAllTasks() {
        // cancel(true) is requested for every task, and the map is then emptied. A later removal
        // by a finishing task finds no key and changes nothing.
        for (RhapsodyAsyncTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Asynchronously calls add the given track to the queue.
     *
     * @param track RhapsodyTrack to be added to the queue.
     */
    public void addTrackToQueue(RhapsodyTrack track, String trackName) {
        AddTrackToQueueTask task = new AddTrackToQueueTask(track, trackName);
        // The key comes from the track's id. A second add of the same track before the first one
        // finishes overwrites this entry.
        pendingTasks.put(queueUpdateKey(track.getId()), task);
        task.execute();
    }

    /**
     * Opens the Album Contents screen for the given album.
     *
     * @param albumId   The id of the album.
     * @param albumName The name of the album.
     * @param artistName The name of the artist.
     * @param callback  Callback to send the action intent to.
     * @param showNowPlayingFooter If the Now Playing Footer should be shown.
     */
    public void openAlbumContents(String albumId, String albumName, String artistName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback, boolean showNowPlayingFooter) {

        // If the id, name or artist name is null or empty, nothing is sent and the call does
        // nothing.
        if(!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(albumName) && !TextUtils.isEmpty(artistName)) {
            RhapsodyAlbum album = new RhapsodyAlbum();
            album.setId(albumId);
            album.setName(albumName);
            album.setArtistName(artistName);

            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.rhapsody_album", album);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.force_show_now_playing_footer", showNowPlayingFooter);
            intent.setAction("com.solrovia.playfi.rhapsody.album_contents_fragment");
            callback.sendBroadcast(intent);
        }
    }

    /**
     * Opens the Artist Contents screen for the given artist.
     *
     * @param artistId   The id of the artist.
     * @param artistName The name of the artist.
     * @param callback  Callback to send the action intent to.
     * @param showNowPlayingFooter If the Now Playing Footer should be shown.
     */
    public void openArtistContents(String artistId, String artistName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback, boolean showNowPlayingFooter) {

        // If the id or name is null or empty, nothing is sent.
        if(!TextUtils.isEmpty(artistId) && !TextUtils.isEmpty(artistName)) {
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_id", artistId);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.artist_name", artistName);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.search_disabled", true);
            intent.putExtra("com.solrovia.playfi.rhapsody.extra.force_show_now_playing_footer", showNowPlayingFooter);
            intent.setAction("com.solrovia.playfi.rhapsody.artist_contents_fragment");
            callback.sendBroadcast(intent);
        }
    }

    /**
     * Adds or removes the given track to/from the user's library.
     *
     * @param trackId The id of the track.
     * @param trackName The name of the track.
     * @param item The MenuItem from the action button was pressed.
     * @param artistId The associated artist's id.
     * @param albumId The associated album's id.
     * @param callback Callback for reporting updates/changes.
     */
    public void toggleLibraryTrack(String trackId, String trackName, MenuItem item, String albumId, String artistId, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {

        String title = item.getTitle().toString();

        /* If the title doesn't match what the user intended then just return */
        boolean addToLibrary;
        // Titles are compared ignoring case. A title that matches neither label starts no task.
        if (title.equalsIgnoreCase(addToLibraryText)) {
            addToLibrary = true;
        } else if (title.equalsIgnoreCase(removeFromLibraryText)) {
            addToLibrary = false;
        } else {
            return;
        }

        /* Add/Remove the track to the library */
        final LibraryTrackUpdateTask libraryTrackUpdateTask = new LibraryTrackUpdateTask(trackId, addToLibrary, trackName, albumId, artistId, callback);
        pendingTasks.put(libraryUpdateKey(trackId), libraryTrackUpdateTask);
        libraryTrackUpdateTask.execute();
    }

    /**
     * Removes the given track from the Rhapsody queue.
     *
     * @param trackId The id of the track.
     * @param trackName The name of the track.
     * @param trackPosition The position of the track.
     * @param callback Callback for reporting updates/changes.
     */
    public void removeQueueTrack(String trackId, String trackName, int trackPosition, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {

        final RemoveQueueTrackTask removeQueueTrack = new RemoveQueueTrackTask(trackId, trackPosition, trackName, callback);
        // The key uses trackId, but the task removes by position. Two removals of the same track
        // share one map entry.
        pendingTasks.put(queueUpdateKey(trackId), removeQueueTrack);
        removeQueueTrack.execute();
    }

    /**
     * Adds or removes the given track to/from the user's favorite tracks.
     *
     * @param trackId The id of the track.
     * @param trackName The name of the track.
     * @param item The MenuItem that the action button was pressed in.
     * @param callback Callback for reporting updates/changes.
     */
    public void toggleFavoriteTrack(String trackId, String trackName, MenuItem item, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {

        String title = item.getTitle().toString();

        /* If the title doesn't match what the user intended then just return */
        boolean addFavorite;
        // Titles are compared ignoring case. A title that matches neither label starts no task.
        if (title.equalsIgnoreCase(addToFavoritesText)) {
            addFavorite = true;
        } else if (title.equalsIgnoreCase(removeFromFavoritesText)) {
            addFavorite = false;
        } else {
            return;
        }


        /* Add/Remove the track to the favorite tracks */
        final FavoriteTrackUpdateTask favoriteTrackUpdateTask = new FavoriteTrackUpdateTask(trackId, addFavorite, trackName, callback);
        pendingTasks.put(favoriteUpdateKey(trackId), favoriteTrackUpdateTask);
        favoriteTrackUpdateTask.execute();

        // The favorites screen is marked for update as soon as an add starts, before the result is
        // known. A removal is reported through the callback intent in FavoriteTrackUpdateTask
        // instead.
        if (addFavorite) {
            fragmentController.addUpdate("MyMusicFavoriteTrackSFragment", null);
        }
    }

    /**
     * This method opens radio now playing fragment.
     *
     * @param callback Callback to send the radio now playing action to.
     */
    private void openRadioNowPlaying(androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
        callback.sendBroadcast(intent);
    }

    /**
     * RhapsodyAsyncTask for adding a track to the playback queue.
     */
    private class AddTrackToQueueTask extends RhapsodyAsyncTask implements TakeoverHelper.PairingCounter {

        private final RhapsodyTrack track;
        private final String trackName;
        private boolean showToast;

        private ZoneId speakerSession;
        private boolean speakerSelected;

        /**
         * Constructor
         *
         * @param track RhapsodyTrack to be added to the queue.
         */
        AddTrackToQueueTask(RhapsodyTrack track, String trackName) {
            super();
            this.track = track;
            this.trackName = trackName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // speakerSelected becomes true only when a DeviceGroup is present. A null session from
            // pairToFreeZone then makes doInBackground fail early.
            final DeviceGroup speaker = RhapsodySingleton.getInstance().getCurrentTrack();

            if (speaker != null) {
                speakerSelected = true;
                speakerSession = TakeoverHelper.pairToFreeZone(speaker);
            } else {
                speakerSession = AppSession.getInstance().getCurrentZone();
            }
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {

            // A DeviceGroup was found but no zone could be paired, so the task stops without
            // adding the track.
            if (speakerSelected && speakerSession == null) {
                return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
            }
            if (speakerSelected) {
                final RhapsodySingleton rs = RhapsodySingleton.getInstance();
                final DeviceGroup speaker = rs.getCurrentTrack();
                final List<DeviceGroup> speakers = rs.getTrackQueue();

                // The DeviceGroup is read again here and may have become null since onPreExecute.
                // Passing this task as the counter lets the wait check isCancelled3.
                if (speaker == null || !TakeoverHelper.waitForPairing(speakerSession, speaker, speakers, this)) {
                    return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
                }

                // Cleared only after pairing succeeds, so a failed attempt leaves the stored
                // values in place.
                rs.setQueue(null, null);
            } else if (PlayFiController.getInstance().isZoneActive(speakerSession)) {
                if (!TakeoverHelper.waitForPairing(speakerSession, null, null, this)) {
                    // Setting speakerSelected sends onPostExecute down the unpair path. It only
                    // unpairs when speakerSession is non-null.
                    speakerSelected = true;
                    return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
                }
            }
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            // The error code stays SUCCESS whatever addTrack returns; its boolean result only
            // decides whether the toast is shown.
            showToast = rhapsodyController.addTrack(track);
            return errorCode;
        }

        @Override
        public boolean isCancelled3() {
            // Reports this task's cancellation through TakeoverHelper.PairingCounter, since this
            // task is passed to waitForPairing as the counter.
            return isCancelled();
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (speakerSelected) {
                // A zone is only unpaired when this task selected a speaker and the request
                // failed. A successful add keeps the zone paired.
                if (errorCode == RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST && speakerSession != null) {
                    TakeoverHelper.unpairZone(speakerSession);
                }
            }

            if (pendingTasks.get(queueUpdateKey(track.getId())) == this) {
                pendingTasks.remove(queueUpdateKey(track.getId()));
            }
            if (showToast) {
                Context context = contextRef.get();
                if (context != null) {
                    // trackName fills the format specifier in the label; String.format ignores the
                    // extra argument if the label has none.
                    Toast.makeText(context, String.format(addedToQueueText, trackName), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * RhapsodyAsyncTask for removing a track to the playback queue.
     */
    private class RemoveQueueTrackTask extends RhapsodyAsyncTask {

        private final String trackId;
        private final String trackName;
        private final int position;
        private boolean removed;

        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;
        /**
         * Constructor
         *
         * @param trackId The id of the track to be removed.
         * @param position The position of the track to be removed.
         * @param trackName The name of the track to be removed.
         * @param callback  Callback to send the resulting action to.
         */
        public RemoveQueueTrackTask(String trackId, int position, String trackName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
            super();
            this.trackId = trackId;
            this.position = position;
            this.trackName = trackName;
            this.callback = callback;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {

            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            // Removal goes by position only; trackId serves just as the pending-task key.
            removed = rhapsodyController.removeTrackAt(position);
            return errorCode;

        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {

            if (pendingTasks.get(queueUpdateKey(trackId)) == this) {
                pendingTasks.remove(queueUpdateKey(trackId));
            }
            // doInBackground always returns SUCCESS, so only removed decides which branch runs.
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                final Context context = contextRef.get();

                if (removed) {

                    if (context != null) {
                        Toast.makeText(context, String.format(removedFromQueueText, trackName), Toast.LENGTH_SHORT).show();
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.rhapsody.now_playing_queue_track_removed");
                    callback.sendBroadcast(intent);
                } else {    // End of queue.

                    if (context != null) {
                        Toast.makeText(context, endOfPlaylistText, Toast.LENGTH_SHORT).show();
                    }

                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.rhapsody.pop_now_playing_queue_fragment");
                    callback.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * RhapsodyAsyncTask for updating the user's favorite tracks with a track.
     */
    private class FavoriteTrackUpdateTask extends RhapsodyAsyncTask {

        private final String trackId;
        private final boolean addFavorite;
        private final String trackName;
        private boolean favoriteResult;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;

        /**
         * Constructor
         *
         * @param trackId The id of the track.
         * @param addFavorite True to add the track to the user's favorite tracks, false to remove it.
         * @param trackName The name of the track.
         * @param callback  Callback to send the resulting action to.
         */
        public FavoriteTrackUpdateTask(String trackId, boolean addFavorite, String trackName, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
            super();
            this.trackId = trackId;
            this.addFavorite = addFavorite;
            this.trackName = trackName;
            this.callback = callback;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {

            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                if (addFavorite) {
                    favoriteResult = rhapsodyController.addTrackToFavorites(trackId);
                } else {
                    favoriteResult = rhapsodyController.removeTrackFromFavorites(trackId);
                }
            } catch (RhapsodyException e) {
                // On an exception, favoriteResult keeps its default of false, and the returned
                // enum makes onPostExecute skip both the toast and the intent.
                errorCode = e.getErrorEnum();
            }
            return errorCode;

        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {

            if (pendingTasks.get(favoriteUpdateKey(trackId)) == this) {
                pendingTasks.remove(favoriteUpdateKey(trackId));
            }
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                final Context context = contextRef.get();
                if (addFavorite) {
                    if (context != null && favoriteResult) {
                        Toast.makeText(context, String.format(addedToFavoritesText, trackName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && favoriteResult) {
                        Toast.makeText(context, String.format(removedFromFavoritesText, trackName), Toast.LENGTH_SHORT).show();
                    }

                    // The removal intent is sent even when favoriteResult is false; only the toast
                    // depends on the result.
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.rhapsody.favorite_track_removed");
                    callback.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * RhapsodyAsyncTask for updating the user library with a track.
     */
    private class LibraryTrackUpdateTask extends RhapsodyAsyncTask {

        private final String trackId;
        private final boolean addToLibrary;
        private final String trackName;
        private final String artistId;
        private final String albumId;
        private boolean libraryResult;
        private androidx.localbroadcastmanager.content.LocalBroadcastManager callback;

        /**
         * Constructor
         *
         * @param trackId The id of the track.
         * @param addToLibrary True to add the track to the user's library, false to remove it.
         * @param trackName The name of the track.
         * @param albumId The associated album's id.
         * @param artistId The associated artist's id.
         * @param callback  Callback to send the resulting action to.
         */
        public LibraryTrackUpdateTask(String trackId, boolean addToLibrary, String trackName, String albumId, String artistId, androidx.localbroadcastmanager.content.LocalBroadcastManager callback) {
            super();
            this.trackId = trackId;
            this.addToLibrary = addToLibrary;
            this.trackName = trackName;
            this.albumId = albumId;
            this.artistId = artistId;
            this.callback = callback;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... voids) {

            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                if (addToLibrary) {
                    libraryResult = rhapsodyController.addTrackToLibrary(trackId);
                } else {
                    libraryResult = rhapsodyController.removeTrackFromLibrary(trackId);
                }
            } catch (RhapsodyException e) {
                // On an exception, libraryResult stays false and no screen is marked, because
                // onPostExecute only acts on SUCCESS.
                errorCode = e.getErrorEnum();
            }
            return errorCode;

        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {

            if (pendingTasks.get(libraryUpdateKey(trackId)) == this) {
                pendingTasks.remove(libraryUpdateKey(trackId));
            }
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                final Context context = contextRef.get();
                final RhapsodyUpdateTracker updateTracker = RhapsodySingleton.getInstance().getListingManager();

                // Screens are marked for update on SUCCESS even when libraryResult is false. Album
                // lists are marked both for the track's artist and unscoped. albumId and artistId
                // are passed as given, including null.
                updateTracker.addUpdate("MyMusicTracksFragment", null);
                updateTracker.addUpdate("AlbumContentsFragment", albumId);
                updateTracker.addUpdate("MyMusicAlbumsFragment", artistId);
                updateTracker.addUpdate("MyMusicAlbumsFragment", null);
                updateTracker.addUpdate("MyMusicArtistsFragment", null);

                if (addToLibrary) {
                    if (context != null && libraryResult) {
                        Toast.makeText(context, String.format(addedToLibraryText, trackName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && libraryResult) {
                        Toast.makeText(context, String.format(removedFromLibraryText, trackName), Toast.LENGTH_SHORT).show();
                    }

                    // As with favorites, the removal intent does not depend on libraryResult.
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.rhapsody.library_track_removed");
                    callback.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Base class for the background tasks of this handler.
     */
    private abstract class RhapsodyAsyncTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {
    }
}
