/*
 * Adds or removes Qobuz albums from the user's favorites and queues whole albums on the current
 * playback zone, each in a background task that reports back with toasts and local broadcasts.
 * Every task is stored in pendingTasks under a string key built from the album id, so cancelAll
 * can cancel it, and each task removes its own key in onPostExecute. Album queuing first settles
 * which zone to use, pairing a selected speaker group if there is one. It then pages through the
 * album's tracks, tags them with album metadata and hands them to the service. Menu-style label
 * strings decide whether a favorite request adds or deletes.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.qobuz.ui.QueuePosition;
import com.solrovia.playfi.qobuz.ui.playlist.SourceType;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.Artist;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.sdk.qobuz.models.Track;
import com.solrovia.playfi.sdk.qobuz.models.TrackDataSet;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavoriteQueueController {
	/**
	 * Keys come from buildAlbumKey or buildQueueKey. A repeat request with the same key replaces
	 * the stored entry, so only the newest task for that key stays reachable from cancelAll.
	 * Insertion order is kept, so cancelAll walks the tasks oldest first.
	 */
	private final Map<String, BaseQueueTask> pendingTasks = new LinkedHashMap<>();
    private QobuzService qobuzService = QobuzService.getInstance();

    /**
     * The strings are read once from resources in the constructor. addLabel and deleteLabel are
     * matched against caller-supplied action text, and the message fields are used as
     * String.format patterns with the album name as the argument.
     */
    private final String addLabel;
    private final String failedMessage;
    private final String addedMessage;
    private final String deleteLabel;
    private final String queueAddedMessage;
    private final String removedMessage;

    /**
     * Held weakly so pending tasks do not keep the Context alive; each toast below is skipped when
     * the reference has been cleared.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Used by QueueAlbumTask for its failure broadcast. The other paths either take a manager as a
     * parameter or look one up from the weakly held context.
     */
    private final LocalBroadcastManager broadcastManager;

    public FavoriteQueueController(Context context) {
        Resources res = context.getResources();

        addLabel = res.getString(R.string.Qobuz_Add_To_Favorites);
        failedMessage = res.getString(R.string.Adding_Favorite_Failed);
        addedMessage = res.getString(R.string.Name_Added);
        deleteLabel = res.getString(R.string.Qobuz_Delete_From_Favorites);
        queueAddedMessage = res.getString(R.string.String_Added_To_Play_Queue);
        removedMessage = res.getString(R.string.Name_Removed);

        contextRef = new WeakReference<>(context);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }


    /**
     * Common base so pendingTasks can hold both album task types; each reports a QobuzError from
     * the background step.
     */
    private abstract class BaseQueueTask extends BackgroundTask<Void, Void, QobuzError> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }


    /**
     * Requests cancellation of each tracked task and then empties the map, so a later remove from
     * a finishing task finds nothing.
     */
    public void cancelAll() {
        for (BaseQueueTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Sends the artist as an extra on the given manager rather than the field, asking a receiver
     * to show that artist's contents.
     */
    public void openArtistContents(Artist artist, LocalBroadcastManager localBroadcastManager) {
        final Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.artist", artist);
        intent.setAction("com.solrovia.playfi.qobuz.artist_contents_fragment");
        localBroadcastManager.sendBroadcast(intent);
    }



    private String buildAlbumKey(String albumId) {
        return "qobuzFavoriteUpdate-" + albumId;
    }

    /**
     * The action text is compared case-insensitively with the two labels. For example, text equal
     * to addLabel in any letter case gives ADD_TO_FAVORITE, and text matching neither label
     * returns without creating a task.
     */
    public void updateAlbumFavorite(String albumId, String title, String actionString) {
        BaseQueueTask bgTask;
        QueueFavoriteAction action;
        if (actionString.equalsIgnoreCase(addLabel)) {
            action = QueueFavoriteAction.ADD_TO_FAVORITE;
        } else if (actionString.equalsIgnoreCase(deleteLabel)) {
            action = QueueFavoriteAction.DELETE_FROM_FAVORITE;
        } else {
            return;
        }

        bgTask = new AlbumFavoriteTask(albumId, title, action);
        // Add and delete requests for the same album share one key, so a second request for that
        // album replaces the first entry.
        pendingTasks.put(buildAlbumKey(albumId), bgTask);
        bgTask.execute();
    }

    private class AlbumFavoriteTask extends BaseQueueTask {
        private final String albumId;
        private final String albumName;
        private QueueFavoriteAction action;
        /**
         * Set from the service call on the background thread and read in onPostExecute. It stays
         * false when the call throws.
         */
        private boolean result;

        public AlbumFavoriteTask(String albumId, String title, QueueFavoriteAction action) {
            this.albumId = albumId;
            albumName = title;
            this.action = action;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            QobuzError qobuzError = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                switch (action) {
                    case ADD_TO_FAVORITE:
                        result = qobuzService.createFavorite(albumId, QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS);
                        break;
                    case DELETE_FROM_FAVORITE:
                        result = qobuzService.removeFavorite(albumId, QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS);
                        break;
                    default:
                        break;
                }

            } catch (QobuzException e) {
                e.printStackTrace();
                // The error enum replaces the success default, and result keeps its false default.
                qobuzError = e.getErrorEnum();
            }
            return qobuzError;
        }

        @Override
        protected void onPostExecute(QobuzError qobuzError) {
            pendingTasks.remove(buildAlbumKey(albumId));

            final Context context = contextRef.get();
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            if (qobuzError == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                // On any successful call the favorites-albums id is registered with the tracks
                // manager, whether or not result is true.
                QobuzUiManager.getInstance().getTracksManager().addId("FavoritesAlbumsFragment");

                switch (action) {
                    case ADD_TO_FAVORITE:
                        // With no context there is nothing left to do for an add, because the only
                        // output is a toast.
                        if (context == null) {
                            return;
                        }
                        // A success code with a false result still shows the failure message.
                        if (result) {
                            Toast.makeText(context, String.format(addedMessage, albumName), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, failedMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case DELETE_FROM_FAVORITE:
                        // A delete the service reports as not done produces no toast and no
                        // refresh broadcast.
                        if (!result) {
                            return;
                        }
                        if (context != null) {
                            Toast.makeText(context, String.format(removedMessage, albumName), Toast.LENGTH_SHORT).show();
                        }

                        // The refresh broadcast is sent even when the context has been cleared and
                        // only the toast was skipped.
                        final Intent favoriteUpdateIntent = new Intent();
                        favoriteUpdateIntent.setAction("com.solrovia.playfi.qobuz.update_favorite_albums");
                        localBroadcastManager.sendBroadcast(favoriteUpdateIntent);
                        break;
                    default:
                        break;
                }
            } else {
                // On an error code only a failed add is reported to the user, and a failed delete
                // is silent.
                switch (action) {
                    case ADD_TO_FAVORITE:
                        if (context != null) {
                            Toast.makeText(context, failedMessage, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case DELETE_FROM_FAVORITE:
                        break;
                    default:
                        break;
                }
            }
        }

    }

    enum QueueFavoriteAction {
        ADD_TO_FAVORITE, DELETE_FROM_FAVORITE
    }




    /**
     * The queue mode's string form is part of the key, so the same album queued with two different
     * positions is tracked as two entries.
     */
    private String buildQueueKey(String albumId, QueuePosition queueMode) {
        return "qobuzQueueUpdate-" + albumId + queueMode;
    }

    /**
     * The task is stored before execute so it can be cancelled as soon as it starts.
     */
    public void queueAlbum(String albumId, String albumName, String albumImageUrl, QueuePosition queueMode) {
        BaseQueueTask bgTask = new QueueAlbumTask(albumId, albumName, albumImageUrl, queueMode);
        pendingTasks.put(buildQueueKey(albumId, queueMode), bgTask);
        bgTask.execute();
    }

    /**
     * Implements PairingCounter so TakeoverHelper.waitForPairing, which receives this task, can
     * ask whether it has been cancelled.
     */
    private class QueueAlbumTask extends BaseQueueTask implements TakeoverHelper.PairingCounter {
        private final String albumId;
        private final String albumName;
        private final String albumImageUrl;
        private final QueuePosition queueMode;
        /**
         * Accumulates every fetched page. It stays null if the first page has no track set.
         */
        private TrackDataSet trackDataSet;
        /**
         * True when a device group was selected in onPreExecute. It is also set on a failed wait
         * for the current zone, so that onPostExecute unpairs that zone.
         */
        private boolean usesSpeaker;
        private ZoneId speakerSession;
        /**
         * Kept so a failure broadcast can carry the exception itself.
         */
        private QobuzException error;

        QueueAlbumTask(String albumId, String albumName, String albumImageUrl, QueuePosition queueMode) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.albumImageUrl = albumImageUrl;
            this.queueMode = queueMode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            DeviceGroup selectedDeviceGroup = QobuzUiManager.getInstance().getCurrentItem();
            if (selectedDeviceGroup != null) {
                usesSpeaker = true;
                speakerSession = TakeoverHelper.pairToFreeZone(selectedDeviceGroup);
            } else {
                speakerSession = AppSession.getInstance().getCurrentZone();
            }
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            // A selected group that could not be paired fails at once with INVALID_REQUEST.
            if (usesSpeaker && speakerSession == null) {
                return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
            }

            if (usesSpeaker) {
                QobuzUiManager qobuzUiManager = QobuzUiManager.getInstance();
                DeviceGroup oldSelectedDeviceGroup = qobuzUiManager.getCurrentItem();
                List<DeviceGroup> oldQueueSpeakers = qobuzUiManager.getQueueItems();
                // A missing selection counts as a failed takeover
                boolean isSessionValid = oldSelectedDeviceGroup != null && TakeoverHelper.waitForPairing(speakerSession, oldSelectedDeviceGroup, oldQueueSpeakers, this);

                if (!isSessionValid) {
                    return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
                }
                // After a successful takeover the UI manager's queue selection is cleared.
                qobuzUiManager.setQueue(null, null);
            } else if (PlayFiController.getInstance().isZoneActive(speakerSession)) {
                boolean isSessionValid = TakeoverHelper.waitForPairing(speakerSession, null, null, this);

                if (!isSessionValid) {
                    usesSpeaker = true;
                    return QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST;
                }
            }

            QobuzError qobuzError = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            // offset is set to the number of tracks collected so far. The loop ends when that
            // count equals the total the service reports, when a page adds no tracks, or when
            // the task is cancelled. Example: with a total of 120, requests
            // start at 0, 50 and 100, and count goes 50, 100, 120. With a total of 0, the first
            // page ends the loop.
            int offset = 0;
            int total = 0;
            int count = 0;
            try {
                // Page through the album until every track has been fetched
                do {
                    // Fifty tracks are requested per page, starting at the number of tracks
                    // gathered so far.
                    TrackDataSet trackDataSet_tmp = qobuzService.getAlbumDetails(albumId, offset, 50).getTrackDataSet();

                    if (trackDataSet_tmp != null) {
                        // Later pages are merged by concatenating the item arrays into a new
                        // TrackDataSet that carries the latest page's total and offset.
                        if (this.trackDataSet != null) {
                            TrackDataSet tmp = new TrackDataSet();
                            tmp.setTotal(trackDataSet_tmp.getTotal());
                            tmp.setOffset(trackDataSet_tmp.getOffset());
                            tmp.setItems(org.apache.commons.lang3.ArrayUtils.addAll(trackDataSet.getItems(), trackDataSet_tmp.getItems()));
                            this.trackDataSet = tmp;
                        } else {
                            this.trackDataSet = trackDataSet_tmp;
                        }

                        total = this.trackDataSet.getTotal();

                        final Track[] items = this.trackDataSet.getItems();
                        if (items != null) {
                            count = items.length;
                        } else {
                            count = 0;
                        }
                        if (count == offset) {
                            break;
                        }
                        offset = count;
                    } else {
                        break;
                    }
                } while (count != total && !isCancelled());

                // Nothing is queued when no items were gathered, and the result can still be
                // SUCCESS with trackDataSet null, which onPostExecute treats as failure.
                if (trackDataSet != null && trackDataSet.getItems() != null) {
                    // Each track is tagged with the album as its container and with the ALBUM
                    // content type before it is handed to the service.
                    for (Track item : trackDataSet.getItems()) {
                        item.setContainerId(albumId);
                        item.setContainerName(albumName);
                        item.setContainerImageUrl(albumImageUrl);
                        item.setContentTypeString(ContentType2.ALBUM.getValue());
                    }

                    // NEXT goes through createQueue and every other position through queueTracks.
                    // Both target the app session's current zone.
                    if (queueMode == QueuePosition.NEXT) {
                        qobuzService.createQueue(Arrays.asList(trackDataSet.getItems()), AppSession.getInstance().getCurrentZone());
                    } else {
                        qobuzService.queueTracks(Arrays.asList(trackDataSet.getItems()), AppSession.getInstance().getCurrentZone());
                    }
                }
            } catch (QobuzException e) {
                qobuzError = e.getErrorEnum();
                error = e;
            }
            return qobuzError;
        }

        @Override
        public boolean isCancelled3() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(QobuzError qobuzError) {
            // The paired zone is released only for INVALID_REQUEST, the code the takeover checks
            // return. A service error after pairing leaves the zone paired.
            if (usesSpeaker && qobuzError == QobuzError.PLAYFI_QOBUZ_INVALID_REQUEST) {
                if (speakerSession != null) {
                    TakeoverHelper.unpairZone(speakerSession);
                }
            }

        	pendingTasks.remove(buildQueueKey(albumId, queueMode));

            // Success needs both a success code and a non-null track set. For example, an album
            // whose first page had no track set returns SUCCESS but takes the failure branch.
            if (qobuzError == QobuzError.PLAYFI_QOBUZ_SUCCESS && trackDataSet != null) {
                final Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, String.format(queueAddedMessage, albumName), Toast.LENGTH_SHORT).show();
                }
            } else {
                final Intent fragmentIntent = new Intent();
                fragmentIntent.setAction("com.solrovia.playfi.qobuz.now_playing_failure");
                // Takeover failures have no exception, so their broadcast carries no error extra.
                if (error != null) {
                    fragmentIntent.putExtra("com.solrovia.playfi.qobuz.extra.error_code_enum", error);
                }

                broadcastManager.sendBroadcast(fragmentIntent);
            }
        }
    }


    /**
     * Asks a receiver to open the add-to-playlist dialog for an album, marking the source as ALBUM
     * under the is_album key.
     */
    public void addAlbumToPlaylist(String id, String title, LocalBroadcastManager localBroadcastManager) {
        final Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.qobuz.extra.album_id", id);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.name", title);
        intent.putExtra("com.solrovia.playfi.qobuz.extra.is_album", SourceType.ALBUM);
        intent.setAction("com.solrovia.playfi.qobuz.add_to_playlist_dialogfragment");
        localBroadcastManager.sendBroadcast(intent);
    }

}
