/*
 * Runs Qobuz playlist operations as background tasks: queueing a whole playlist, subscribing or
 * unsubscribing, and setting a menu item's title from a service lookup. It also sends local
 * broadcasts that open the rename, delete and playlist-contents screens. Each request builds a
 * task, stores it in runningTasks under a key made from its arguments, and starts it;
 * onPostExecute removes the key and reports through toasts or broadcasts. The strings and a
 * LocalBroadcastManager come from the Context once in the constructor, and after that the Context
 * is held only weakly. cancelSubscription cancels one lookup task by playlist id; cancelAll
 * cancels all tracked tasks.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzArtistIdStore;
import com.solrovia.playfi.qobuz.ui.QobuzSubscriptionAction;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Playlist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.AppSession;

import org.apache.commons.lang3.ArrayUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Controller for Qobuz Playlist tasks. This will manage handling of all such tasks.
 */
public class QobuzPlaylistController {

    /**
     * Insertion-ordered map of unfinished tasks. The three key builders use distinct prefixes, so
     * queue, subscription and lookup entries for the same playlist never collide. Putting a task
     * under an existing key replaces the older entry.
     */
    private final Map<String, PlaylistTaskBase> runningTasks = new LinkedHashMap<>();
    private final WeakReference<Context> contextRef;
    private final QobuzService qobuzService = QobuzService.getInstance();
    /**
     * Used by openPlaylistContents and by the failure broadcast of AddPlaylistToQueueTask.
     * renamePlaylist and deletePlaylist use the manager passed to them instead.
     */
    private final LocalBroadcastManager broadcastManager;

    private final String addedToQueueText;
    private final String subscribeText;
    private final String unsubscribeText;
    private final String subscribedText;
    private final String unsubscribedText;
    private final String operationFailedText;
    private final String renameText;
    private final String deleteText;


    /**
     * Reads all UI strings once and keeps only a weak reference to the Context. The broadcast
     * manager is obtained here while the Context is certainly available.
     */
    public QobuzPlaylistController(Context context) {
        Resources resources = context.getResources();
        contextRef = new WeakReference<>(context);
        addedToQueueText = resources.getString(R.string.String_Added_To_Play_Queue);
        subscribeText = resources.getString(R.string.Qobuz_Subscribe);
        unsubscribeText = resources.getString(R.string.Qobuz_Unsubscribe);
        subscribedText = resources.getString(R.string.Subscribed_To_Playlist);
        unsubscribedText = resources.getString(R.string.Unsubscribed_From_Playlist);
        operationFailedText = resources.getString(R.string.Operation_Failed);
        renameText = resources.getString(R.string.Rename);
        deleteText = resources.getString(R.string.Delete);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Adds a playlist to queue.
     * @param id The playlist ID.
     * @param name The playlist name.
     * @param imageUrl The image URL.
     * @param queueMode The queue mode to use when adding a track to the current queue.
     */
    public void addPlaylistToQueue(final String id, final String name, final String imageUrl, final QueuePosition queueMode) {
        PlaylistTaskBase task = new AddPlaylistToQueueTask(id, name, imageUrl, queueMode);
        // The key includes the mode, so queueing the same playlist as NEXT and as another position
        // are tracked as separate entries.
        runningTasks.put(queueUpdateKey(id, queueMode), task);
        task.execute();
    }

    /**
     * Subscribes to or unsubscribes from a playlist.
     *
     * @param id The playlist ID.
     * @param name The playlist name.
     * @param action The selected subscribe or unsubscribe text.
     */
    public void subscribePlaylist(String id, String name, String action) {
        // Exact, case-sensitive comparison with the localized subscribe text. Any other string,
        // whether the unsubscribe text or something unrelated, selects UNSUBSCRIBE.
        QobuzSubscriptionAction subscriptionAction = action.equals(subscribeText) ? QobuzSubscriptionAction.SUBSCRIBE : QobuzSubscriptionAction.UNSUBSCRIBE;

        PlaylistTaskBase task = new PlaylistSubscriptionTask(id, name, subscriptionAction);
        // The action is part of the key, so a subscribe and an unsubscribe for one playlist are
        // tracked separately.
        runningTasks.put(subscriptionKey(id, subscriptionAction), task);
        task.execute();
    }

    /**
     * Shared by toggleSubscription, cancelSubscription and ToggleSubscriptionTask.onPostExecute,
     * so all three address the same entry.
     */
    private String subscriptionLookupKey(String playlistId) {
        return "qobuzSubscriptionLookup-" + playlistId;
    }

    /**
     * Cancels the subscription lookup task of a playlist.
     *
     * @param id The playlist ID.
     */
    public void cancelSubscription(String id) {
        // Reaches only the lookup task started by toggleSubscription. PlaylistSubscriptionTask
        // entries use subscriptionKey and are left running.
        if (runningTasks.containsKey(subscriptionLookupKey(id))) {
            BackgroundTask task = runningTasks.get(subscriptionLookupKey(id));
            if (task != null) {
                task.cancel(true);
            }
            runningTasks.remove(subscriptionLookupKey(id));
        }
    }

    /**
     * Cancels all tasks in the playlist controller,
     */
    public void cancelAll() {
        // Each task gets cancel(true), and the map is cleared at once instead of waiting for tasks
        // to remove their own keys.
        for (PlaylistTaskBase task : runningTasks.values()) {
            task.cancel(true);
        }
        runningTasks.clear();
    }

    /**
     * Example: id p1 with NEXT gives qobuzQueueUpdate-p1 followed by the mode's string form. The
     * same builder is used at removal.
     */
    private String queueUpdateKey(String playlistId, QueuePosition queueMode) {
        return "qobuzQueueUpdate-" + playlistId + queueMode;
    }

    private String subscriptionKey(String playlistId, QobuzSubscriptionAction action){
        return "qobuzPlaylistSubscription-" + playlistId + action;
    }

    /**
     * Opens the Playlist Task dialog to rename a playlist.
     *
     * @param playlist Qobuz playlist.
     * @param broadcastManager LocalBroadcastManager to broadcast this event.
     */
    public void renamePlaylist(Playlist playlist, LocalBroadcastManager broadcastManager) {

        // The task-type extra tells the dialog its mode. Here it is 0, with the whole Playlist and
        // the rename title; deletePlaylist sends 1, with only the id and the delete title.
        final Intent playlistTaskIntent = new Intent("com.solrovia.playfi.qobuz.launch_playlist_task");
        playlistTaskIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist", playlist);
        playlistTaskIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_type", 0);
        playlistTaskIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_title", renameText);

        broadcastManager.sendBroadcast(playlistTaskIntent);
    }

    /**
     * Opens the Playlist Task dialog to delete a playlist.
     *
     * @param id Playlist id.
     * @param broadcastManager LocalBroadcastManager to broadcast this event.
     */
    public void deletePlaylist(String id, LocalBroadcastManager broadcastManager) {

        final Intent playlistTaskIntent = new Intent("com.solrovia.playfi.qobuz.launch_playlist_task");
        playlistTaskIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", id);
        playlistTaskIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_type", 1);
        playlistTaskIntent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_task_title", deleteText);

        broadcastManager.sendBroadcast(playlistTaskIntent);
    }

    /**
     * Looks up the playlist subscription and updates the title of the menu item.
     *
     * @param id       The playlist ID.
     * @param menuItem The chosen item.
     */
    public void toggleSubscription(String id, MenuItem menuItem) {
        PlaylistTaskBase task = new ToggleSubscriptionTask(id, menuItem);
        // Stored under the lookup key so cancelSubscription can stop it. A second call for the
        // same id replaces the entry.
        runningTasks.put(subscriptionLookupKey(id), task);
        task.execute();
    }

    /**
     * Opens Playlist Contents Fragment.
     *
     * @param id Playlist id
     * @param name Playlist name
     */
    public void openPlaylistContents(String id, String name) {

        // Sent through the controller's own broadcast manager, unlike rename and delete, which
        // take one as a parameter.
        final Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_id", id);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.playlist_name", name);
        intent.setAction("com.solrovia.playfi.qobuz.playlist_contents_edit_fragment");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Abstract base class for Qobuz Playlist tasks.
     */
    private abstract class PlaylistTaskBase extends BackgroundTask<Void, Void, QobuzError> {
        @Override
        protected int getPriority() {
            // Every playlist task reports the same priority, 4, to BackgroundTask.
            return 4;
        }
    }

    /**
     * Background task for Qobuz subscription/Unsubscription
     */
    private class PlaylistSubscriptionTask extends PlaylistTaskBase {

        private final String playlistId;
        private final String playlistName;
        private final QobuzSubscriptionAction subscriptionAction;
        private boolean success;

        public PlaylistSubscriptionTask(final String id, final String name, final QobuzSubscriptionAction action) {
            playlistId = id;
            playlistName = name;
            subscriptionAction = action;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            QobuzError resultCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;

            try {
                // Each action makes one service call with the playlist id and stores its boolean
                // answer in success. A QobuzException leaves success false and its error enum
                // becomes the result.
                switch (subscriptionAction) {
                    case SUBSCRIBE:
                        success = qobuzService.addFavoriteTrack(playlistId);
                        break;
                    case UNSUBSCRIBE:
                        success = qobuzService.deleteFavoriteTrack(playlistId);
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
            runningTasks.remove(subscriptionKey(playlistId, subscriptionAction));

            // Runs whatever the outcome, before the result is checked, and uses the
            // QobuzArtistIdStore singleton directly.
            QobuzArtistIdStore.getInstance().addId("PlaylistsFragment");

            Context context = contextRef.get();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

            if (result == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                // Both toasts and the unsubscribe broadcast need a live Context and a true answer.
                // With the Context gone, even the broadcast is skipped.
                if ((context != null) && success) {
                    switch (subscriptionAction) {
                        case SUBSCRIBE:
                            Toast.makeText(context, String.format(subscribedText, playlistName), Toast.LENGTH_SHORT).show();
                            break;
                        case UNSUBSCRIBE:
                            Intent intent = new Intent();
                            intent.setAction("com.solrovia.playfi.qobuz.unsubscribe_playlist_success");
                            broadcastManager.sendBroadcast(intent);
                            Toast.makeText(context, String.format(unsubscribedText, playlistName), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            } else if (context != null) {
                // Any error result shows the failure text formatted with the playlist name,
                // provided the Context is still alive.
                Toast.makeText(context, String.format(operationFailedText, playlistName), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Background task to add a playlist to the queue.
     */
    private class AddPlaylistToQueueTask extends PlaylistTaskBase implements TakeoverHelper.PairingCounter {


        private final String playlistId;
        private final String playlistName;
        private final String imageUrl;
        private final QueuePosition queueMode;
        // true if using speaker.
        private boolean usingSpeaker;
        private TrackDataSet trackDataSet;
        private QobuzException queueException;
        // speaker session id.
        private ZoneId speakerSession;

        public AddPlaylistToQueueTask(final String id, final String name, final String url, final QueuePosition qMode) {
            playlistId = id;
            playlistName = name;
            imageUrl = url;
            queueMode = qMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Pairing starts here, before doInBackground2. With no selected speaker, usingSpeaker
            // stays false and speakerSession is the current zone.
            DeviceGroup currSlave = QobuzUiManager.getInstance().getCurrentItem();
            if (currSlave != null) {
                usingSpeaker = true;
                // pairToFreeZone can return null. doInBackground then fails at once, and
                // onPostExecute has no session to unpair.
                speakerSession = TakeoverHelper.pairToFreeZone(currSlave);
            } else {
                speakerSession = AppSession.getInstance().getCurrentZone();
            }
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            QobuzError resultCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            // If a speaker is selected but no session was created, then return
            // invalid request.
            if (usingSpeaker && speakerSession == null) {
                return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
            }

            // Speaker path: the selection is re-read on the worker thread, and waitForPairing gets
            // this task as PairingCounter so cancellation can stop the wait. The selected speakers
            // are cleared only after pairing succeeds.
            if (usingSpeaker) {
                QobuzUiManager qobuzUiManager = QobuzUiManager.getInstance();
                DeviceGroup currSlave = qobuzUiManager.getCurrentItem();
                List<DeviceGroup> queueSlaves = qobuzUiManager.getQueueItems();
                boolean sessionStarted = false;
                // A selection cleared since onPreExecute leaves sessionStarted false, so the task
                // fails with INVALID_REQUEST.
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
                    // Marks the active current zone for unpairing in onPostExecute after this
                    // failed wait.
                    usingSpeaker = true;
                    return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
                }
            }

            try {
                int total = 0;
                int offset = 0;
                int itemCount = 0;
                TrackDataSet tds;

                // Fetch the playlist tracks page by page until all are loaded.
                do {
                    // Page size is 50 and offset is the number of items merged so far. Example:
                    // total 120 gives requests at offsets 0, 50 and 100, and itemCount goes 50,
                    // 100, 120, then the loop ends. A null page, or a page that adds no items,
                    // also ends the loop.
                    tds = qobuzService.getPlaylistWithExtras(playlistId,
                            QobuzTypes.PlaylistExtra.EXTRA_TRACKS, offset, 50).getTrackDataSet();
                    if (tds != null) {
                        // Each later page is merged into a fresh TrackDataSet. Its total and
                        // offset come from the newest page, and its items are the earlier items
                        // followed by the new ones.
                        if (trackDataSet != null) {
                            TrackDataSet temp = new TrackDataSet();
                            temp.setTotal(tds.getTotal());
                            temp.setOffset(tds.getOffset());
                            // ArrayUtils.addAll copes with either array being null by returning a
                            // copy of the other one.
                            temp.setItems(ArrayUtils.addAll(trackDataSet.getItems(), tds.getItems()));
                            trackDataSet = temp;
                        } else {
                            trackDataSet = tds;
                        }

                        total = trackDataSet.getTotal();
                        itemCount = trackDataSet.getItems() != null ? trackDataSet.getItems().length : 0;
                        // An unchanged count means the last page added nothing. Stopping here
                        // keeps the loop from requesting the same offset forever when total is
                        // never reached.
                        if (itemCount == offset) {
                            break;
                        }
                        offset = itemCount;
                    } else {
                        break;
                    }
                } while (itemCount != total);

                // With a null first page or no items, nothing is queued, but the result stays
                // SUCCESS; onPostExecute then decides based on trackDataSet.
                if ((trackDataSet != null) && (trackDataSet.getItems() != null)) {
                    Track[] trackItems = trackDataSet.getItems();
                    // Mutates the fetched Track objects in place, so the queued list carries the
                    // playlist's name, id, image and PLAYLIST content type as its container.
                    for (Track track : trackItems) {
                        track.setContainerName(playlistName);
                        track.setContainerId(playlistId);
                        track.setContentTypeString(ContentType2.PLAYLIST.getValue());
                        track.setContainerImageUrl(imageUrl);
                    }

                    // NEXT goes through createQueue and every other position through queueTracks,
                    // both on the zone AppSession reports now. Their return values are not read,
                    // so only a QobuzException changes the result.
                    if (queueMode == QueuePosition.NEXT) {
                        qobuzService.createQueue(Arrays.asList(trackItems),
                                AppSession.getInstance().getCurrentZone());
                    } else {
                        qobuzService.queueTracks(Arrays.asList(trackItems),
                                AppSession.getInstance().getCurrentZone());
                    }
                }
            } catch (QobuzException qobuzException) {
                // Keeps the exception for the failure broadcast. Pairing failures return earlier
                // and leave it null.
                resultCode = qobuzException.getErrorEnum();
                queueException = qobuzException;
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(QobuzError result) {
            // Unpairs only when a speaker or active-zone pairing was attempted and the task ended
            // with INVALID_REQUEST.
            if (usingSpeaker && result == QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST) {
                // Operation failed. Remove paired zone.
                if (speakerSession != null) {
                    TakeoverHelper.unpairZone(speakerSession);
                }
            }

            runningTasks.remove(queueUpdateKey(playlistId, queueMode));

            // A SUCCESS result with no fetched data, from a null first page, still takes the
            // failure path and sends now_playing_failure without an error extra.
            if ((result == QobuzError.PLAYFI_QOBUZ_SUCCESS) && (trackDataSet != null)) {
                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, String.format(addedToQueueText, playlistName), Toast.LENGTH_SHORT).show();
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.qobuz.now_playing_failure");
                if (queueException != null) {
                    // Throwable is Serializable, so the exception object itself travels as the
                    // error extra.
                    intent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", queueException);
                }
                broadcastManager.sendBroadcast(intent);
            }
        }

        @Override
        public boolean isCancelled3() {
            return isCancelled();
        }
    }

    /**
     * Background task to look up a playlist subscription.
     */
    private class ToggleSubscriptionTask extends PlaylistTaskBase {

        /**
         * Held weakly so a pending lookup does not keep a discarded menu alive. onPostExecute does
         * nothing if the reference was cleared.
         */
        private final WeakReference<MenuItem> menuItemRef;
        private final String playlistId;
        private boolean subscribed;

        public ToggleSubscriptionTask(final String playlistId, final MenuItem menuItem) {
            menuItemRef = new WeakReference<>(menuItem);
            this.playlistId = playlistId;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            QobuzError resultCode = QobuzError.PLAYFI_QOBUZ_SUCCESS;

            try {
                // The boolean answer alone decides the title later. On an exception it stays
                // false, but the title is not changed.
                subscribed = qobuzService.addFavoriteArtist(playlistId);
            } catch (QobuzException e) {
                e.printStackTrace();
                resultCode = e.getErrorEnum();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(QobuzError result) {
            runningTasks.remove(subscriptionLookupKey(playlistId));
            MenuItem menuItem = menuItemRef.get();

            // Only on SUCCESS with a live item is it enabled and retitled: true shows the
            // unsubscribe text, false shows the subscribe text.
            if ((result == QobuzError.PLAYFI_QOBUZ_SUCCESS) && (menuItem != null)) {
                menuItem.setEnabled(true);
                menuItem.setTitle(subscribed ? unsubscribeText : subscribeText);
            }
        }
    }
}
