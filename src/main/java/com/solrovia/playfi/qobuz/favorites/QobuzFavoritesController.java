/*
 * Runs Qobuz favorite, playlist-track and queue operations as background tasks, and sends local
 * broadcasts that open the album, artist and add-to-playlist screens. Each public request method
 * builds a task, stores it in runningTasks under a string key made from its arguments, and starts
 * it. The task's onPostExecute removes that key, shows a toast through the weakly held Context,
 * and may record fragment names in the tracks store or send a result broadcast. cancelAll cancels
 * every tracked task and empties the map. The UI strings are read from resources once in the
 * constructor, and updateFavorite compares its action argument against two of them.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzArtistIdStore;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.qobuz.ui.playlist.SourceType;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.queue.PlaybackError;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.AppSession;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * QobuzFavoritesController manages requests to the Qobuz Favorites.
 * This acts as a controller for all actions related to Qobuz favorites.
 */
public class QobuzFavoritesController {

    /**
     * Holds tasks that have started and not yet removed themselves, keyed by the strings from
     * updatePlaylistKey, favoriteUpdateKey and queueUpdateKey. Insertion order is kept, so
     * cancelAll walks tasks in the order they were started. Putting a task under a key that is
     * already present replaces the older entry, and cancelAll no longer reaches the older task.
     */
    private final Map<String, FavoritesTaskBase> runningTasks = new LinkedHashMap<>();
    /**
     * Held weakly so a pending task does not keep the Context alive; every toast first checks that
     * get() returned non-null.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Obtained once from the QobuzService singleton and used by the doInBackground of every task
     * in this controller.
     */
    private QobuzService qobuzService = QobuzService.getInstance();

    private final String addToFavoritesText;
    private final String addingFavoriteFailedText;
    private final String nameAddedText;
    private final String deleteFromFavoritesText;
    private final String nameRemovedText;
    private final String addedToQueueText;
    private final String trackDeletedText;

    /**
     * Reads all user-facing strings up front, so tasks that finish later need no Resources access;
     * after that, the Context is kept only through the weak reference.
     */
    public QobuzFavoritesController(Context context) {
        final Resources resources = context.getResources();
        addToFavoritesText =  resources.getString(R.string.Qobuz_Add_To_Favorites);
        addingFavoriteFailedText = resources.getString(R.string.Adding_Favorite_Failed);
        nameAddedText = resources.getString(R.string.Name_Added);
        deleteFromFavoritesText = resources.getString(R.string.Qobuz_Delete_From_Favorites);
        nameRemovedText = resources.getString(R.string.Name_Removed);
        addedToQueueText = resources.getString(R.string.String_Added_To_Play_Queue);
        trackDeletedText = resources.getString(R.string.Track_Deleted_From_Playlist);
        contextRef = new WeakReference<>(context);
    }

    /**
     * Updates the tracks of a playlist.
     *
     * @param playlistId Qobuz playlist id.
     * @param positionId Track position id.
     * @param broadcastManager LocalBroadcastManager to broadcast this event.
     */
    public void updatePlaylistTracks(String playlistId, String positionId, LocalBroadcastManager broadcastManager){
        // positionId is handed to the task as its trackId and later passed to moveTrackInPlaylist
        // together with the playlist id.
        FavoritesTaskBase task = new  UpdatePlaylistTracksTask(playlistId, positionId, broadcastManager);
        // The key depends only on the playlist id, so two requests on the same playlist share one
        // map entry.
        runningTasks.put(updatePlaylistKey(playlistId), task);
        task.execute();
    }

    /**
     * Cancels all tasks in the Favorite controller,
     */
    public void cancelAll() {
        // Each tracked task gets cancel(true), and the map is then cleared here instead of waiting
        // for each task to remove its own key.
        for (FavoritesTaskBase task : runningTasks.values()) {
            task.cancel(true);

        }
        runningTasks.clear();
    }

    /**
     * Example: playlist id 42 gives the key qobuzUpdatePlaylist-42, which
     * UpdatePlaylistTracksTask.onPostExecute rebuilds to remove its entry.
     */
    private String updatePlaylistKey(String playlistId){
        return "qobuzUpdatePlaylist-" + playlistId;
    }

    /**
     * Add/Remove item from Favorites.
     *
     * @param id         The track ID.
     * @param trackTitle The track title.
     * @param action     ADD/DELETE
     */
    public void updateFavorite(String id, String trackTitle, String action) {
        FavoriteAction favoriteAction;
        // The action is matched, ignoring case, against the localized menu texts read in the
        // constructor, not against fixed codes. Any other text returns without starting a task.
        if (action.equalsIgnoreCase(addToFavoritesText)) {
            favoriteAction = FavoriteAction.ADD_TO_FAVORITE;
        } else if (action.equalsIgnoreCase(deleteFromFavoritesText)) {
            favoriteAction = FavoriteAction.DELETE_FROM_FAVORITE;
        } else  {
            return;
        }
        FavoritesTaskBase task = new FavoriteTrackTask(id, trackTitle, favoriteAction);
        // The key is the track id alone, so an add and a delete of the same track share one entry.
        runningTasks.put(favoriteUpdateKey(id), task);

        task.execute();
    }

    /**
     * Adds track to the current queue.
     *
     * @param track Qobuz track.
     * @param queueMode Queue mode to use when adding an track from the current queue.
     */
    public void addTrackToQueue(Track track, QueuePosition queueMode) {
        FavoritesTaskBase task = new AddTrackToQueueTask(track, queueMode);
        // The key joins the title with the QueuePosition's string form, so two different tracks
        // with the same title and mode share one entry.
        runningTasks.put(queueUpdateKey(track.getTitle(), queueMode), task);
        task.execute();
    }

    /**
     * Example: title Song with NEXT gives qobuzQueueUpdate-Song followed by the mode's string
     * form. A null title becomes the text null.
     */
    private String queueUpdateKey(String trackTitle, QueuePosition queueMode) {
        return "qobuzQueueUpdate-" + trackTitle + queueMode;
    }


    /**
     * Displays Album Contents Fragment for track.
     *
     * @param track             The Qobuz track.
     * @param broadcastManager  LocalBroadcastManager to broadcast this event.
     */
    public void openTrackDetails(Track track, LocalBroadcastManager broadcastManager) {

        // The Track travels as an extra to whichever receiver listens for this action; a local
        // broadcast with no registered receiver has no effect.
        final Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.track", track);
        intent.setAction("com.solrovia.playfi.qobuz.album_contents_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Displays Artist Contents Fragment for artist.
     *
     * @param artist             The Qobuz artist.
     * @param broadcastManager  LocalBroadcastManager to broadcast this event.
     */
    public void openArtistDetails(Artist artist, LocalBroadcastManager broadcastManager) {

        final Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.artist", artist);
        intent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    private String favoriteUpdateKey(String trackId) {
        return "qobuzFavoriteUpdate-" + trackId;
    }

    /**
     * Opens the Add To PLaylist Dialog.
     *
     * @param trackId          The track ID.
     * @param trackTitle       The track title.
     * @param broadcastManager LocalBroadcastManager to broadcast this event.
     */
    public void openAddToPlaylistDialog(String trackId, String trackTitle, LocalBroadcastManager broadcastManager) {

        // The add-to-playlist dialog gets the id, the title and SourceType.TRACK, and the extra
        // name is_album carries that source type.
        final Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.name", trackTitle);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.is_album", SourceType.TRACK);
        intent.setAction("com.solrovia.playfi.qobuz.add_to_playlist_dialogfragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Chosen in updateFavorite from the action text. FavoriteTrackTask switches on it in both
     * doInBackground and onPostExecute.
     */
    enum FavoriteAction {
        ADD_TO_FAVORITE,
        DELETE_FROM_FAVORITE,
    }

    /**
     * Abstract base class for Qobuz Favorites tasks. This helps in handling the
     * add to favorites/ delete from favorites related tasks.
     */
    private abstract class FavoritesTaskBase extends BackgroundTask<Void, Void, QobuzError> {
        @Override
        protected int getPriority() {
            // Every favorites task reports the same priority, 4, to BackgroundTask through this
            // override.
            return 4;
        }
    }

    /**
     * Background task to add a track to the queue.
     */
    private class AddTrackToQueueTask extends FavoritesTaskBase implements TakeoverHelper.PairingCounter {
        // Qobuz track to be added to the queue.
        private final Track track;

        // Queue mode to use when adding an track from the current queue.
        private final QueuePosition queuePosition;

        // true if using speaker.
        private boolean usingSpeaker;

        // speaker session.
        private ZoneId speakerSession;

        /**
         * Only stores the arguments. Pairing state is filled in by onPreExecute.
         */
        public AddTrackToQueueTask(Track track, QueuePosition queuePosition) {
            this.queuePosition = queuePosition;
            this.track = track;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pairing starts here, before doInBackground2. With no selected speaker, usingSpeaker
            // stays false and speakerSession is the current zone.
            DeviceGroup currSlave = QobuzUiManager.getInstance().getCurrentItem();
            if (currSlave != null) {
                usingSpeaker = true;
                // pairToFreeZone can return null. In that case doInBackground fails at once with
                // INVALID_REQUEST, and onPostExecute skips unpairing because there is no session.
                speakerSession = TakeoverHelper.pairToFreeZone(currSlave);
            } else {
                speakerSession = AppSession.getInstance().getCurrentZone();
            }
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            // If a speaker is selected but no session was created, then return
            // invalid request.
            if (usingSpeaker && speakerSession == null) {
                return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
            }

            // Speaker path: the selected speaker and the queued speakers are read again on the
            // worker thread. waitForPairing gets this task as its PairingCounter, whose
            // isCancelled3 reports the task's cancelled state.
            if (usingSpeaker) {
                QobuzUiManager qobuzUiManager = QobuzUiManager.getInstance();
                DeviceGroup currSlave = qobuzUiManager.getCurrentItem();
                List<DeviceGroup> queueSlaves = qobuzUiManager.getQueueItems();
                boolean sessionStarted = false;
                // The selection may have been cleared since onPreExecute. If so, sessionStarted
                // stays false and the task fails with INVALID_REQUEST.
                if (currSlave != null) {
                    sessionStarted = TakeoverHelper.waitForPairing(speakerSession, currSlave, queueSlaves, this);
                }
                if (!sessionStarted) {
                    // Cancelled or pairing failed.
                    return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
                }
                // Clear the selected speakers.
                qobuzUiManager.setQueue(null, null);
            } else if (PlayFiController.getInstance().isZoneActive(speakerSession)) {
                if (!TakeoverHelper.waitForPairing(speakerSession, null, null, this)) {
                    // Setting usingSpeaker here makes onPostExecute unpair the current zone after
                    // this failed wait.
                    usingSpeaker = true;
                    return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
                }
            }

            // These defaults hold when track is null: no queue call is made, and the task reports
            // SUCCESS.
            PlaybackError appSessionStatus = PlaybackError.NO_ERROR;
            QobuzError resultCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;

            if(track != null){
                // NEXT goes through queueTrack and every other position through createTrackQueue.
                // Both use the zone AppSession reports at this moment, not speakerSession.
                if (queuePosition == QueuePosition.NEXT) {
                    appSessionStatus = qobuzService.queueTrack(track, AppSession.getInstance().getCurrentZone());
                } else {
                    appSessionStatus = qobuzService.createTrackQueue(track, AppSession.getInstance().getCurrentZone());
                }
            }

            // Any playback error from either call, whatever its kind, is reported as
            // PLAYBACK_RESTRICTION.
            if (appSessionStatus != PlaybackError.NO_ERROR) {
                resultCode = QobuzError.PLAYFI_QOBUZ_PLAYBACK_RESTRICTION;
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(QobuzError result) {
            // Unpairing happens only when the task had a selected speaker or waited on the active
            // zone (usingSpeaker) and ended with INVALID_REQUEST. Other failures leave the pairing
            // in place.
            if (usingSpeaker && result == QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST) {
                // Operation failed. Remove paired zone.
                if (speakerSession != null) {
                    TakeoverHelper.unpairZone(speakerSession);
                }
            }

            // Rebuilds the start-time key from the same title and position, so this task's entry
            // is removed whatever the outcome.
            runningTasks.remove(queueUpdateKey(track.getTitle(), queuePosition));

            if (result == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                Context context = contextRef.get();
                if(context != null) {
                    // addedToQueueText is a format string that receives the track title.
                    Toast.makeText(context, String.format(addedToQueueText, track.getTitle()), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public boolean isCancelled3() {
            return isCancelled();
        }
    }

    /**
     * Background task to delete a track from playlist.
     */
    private class UpdatePlaylistTracksTask extends FavoritesTaskBase {

        private final String playlistId;
        private final String trackId;
        private final LocalBroadcastManager broadcastManager;
        private boolean success;

        public UpdatePlaylistTracksTask(String playlistId, String trackId, LocalBroadcastManager broadcastManager) {
            this.playlistId = playlistId;
            this.trackId = trackId;
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            // success keeps the service's boolean answer. A QobuzException leaves it false, logs
            // the trace, and turns the exception's error enum into the result.
            QobuzError resultCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;

            try {
                success = qobuzService.moveTrackInPlaylist(playlistId, trackId);
            } catch (QobuzException qobuzException) {
                qobuzException.printStackTrace();
                resultCode = qobuzException.getErrorEnum();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(QobuzError result) {
            runningTasks.remove(updatePlaylistKey(playlistId));

            // Both conditions are needed, because a call that returns false without throwing still
            // yields SUCCESS.
            if ((result == QobuzError.PLAYFI_QOBUZ_SUCCESS) && success) {
                // On success, adds the names of both playlist fragments to the store from
                // getTracksManager before the toast and the broadcast.
                QobuzArtistIdStore store = QobuzUiManager.getInstance().getTracksManager();
                store.addId("PlaylistsFragment");
                store.addId("PlaylistContentsFragment");

                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, trackDeletedText, Toast.LENGTH_SHORT).show();
                }

                // The broadcast carries the playlist id so receivers can tell which playlist
                // changed. It goes through the manager passed to updatePlaylistTracks.
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", playlistId);
                intent.setAction("com.solrovia.playfi.qobuz.update_playlist_tracks_success_intent_action");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Background task for Favorites Add/Delete.
     */
    private class FavoriteTrackTask extends FavoritesTaskBase {

        private final String trackId;
        private final String trackName;
        /**
         * Only ADD_TO_FAVORITE and DELETE_FROM_FAVORITE exist, so the switch in doInBackground
         * sets success whenever no exception is thrown.
         */
        private FavoriteAction action;
        private boolean success;

        public FavoriteTrackTask(final String id, final String name, final FavoriteAction favoriteAction) {
            trackId = id;
            trackName = name;
            action = favoriteAction;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            QobuzError resultCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;

            try {
                switch (action) {
                    case ADD_TO_FAVORITE:
                        // Both branches use the USER_FAVORITES_TRACKS type and store the boolean
                        // answer in success.
                        success = qobuzService.createFavorite(trackId, QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS);
                        break;
                    case DELETE_FROM_FAVORITE:
                        success = qobuzService.removeFavorite(trackId, QobuzTypes.FavoriteType.USER_FAVORITES_TRACKS);
                        break;
                }
            } catch (QobuzException qobuzException) {
                qobuzException.printStackTrace();
                resultCode = qobuzException.getErrorEnum();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(QobuzError result) {
            // Removes the entry under the same track-id key used by updateFavorite, before any
            // result handling.
            runningTasks.remove(favoriteUpdateKey(trackId));
            Context context = contextRef.get();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            if (result == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                // On SUCCESS, the favorites-tracks fragment name is added for both actions, even
                // when the service answered false.
                QobuzUiManager.getInstance().getTracksManager().addId("FavoritesTracksFragment");
                switch (action) {
                    case ADD_TO_FAVORITE:
                        if(context != null) {
                            // For ADD, a false answer without an exception still shows the failure
                            // toast.
                            if (success) {
                                Toast.makeText(context, String.format(nameAddedText, trackName), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, addingFavoriteFailedText, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case DELETE_FROM_FAVORITE:
                        // For DELETE, a false answer shows nothing. A true answer shows the
                        // removal toast and sends update_favorite_tracks, and the broadcast does
                        // not depend on the Context check.
                        if(success) {
                            if (context != null) {
                                Toast.makeText(context, String.format(nameRemovedText, trackName), Toast.LENGTH_SHORT).show();
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.qobuz.update_favorite_tracks");
                            broadcastManager.sendBroadcast(intent);
                        }
                    default:
                        // Do nothing.
                }
            } else  {
                // On an error result only ADD gives feedback; a failed DELETE is silent.
                switch (action) {
                    case ADD_TO_FAVORITE:
                        if(context != null) {
                            Toast.makeText(context, addingFavoriteFailedText, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        // Do nothing.
                }
            }
        }
    }
}
