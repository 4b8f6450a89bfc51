package com.solrovia.playfi.rhapsody.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrack;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyTrackResultSet;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.widget.PriorityTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs album actions as background tasks, each tracked under a per-album string key so it can be
 * cancelled later.
 */
public class RhapsodyAlbumActions {

    private final String addToLibraryText;
    private final String removeFromLibraryText;
    private final String addedToQueueText;
    private final String addedToLibraryText;
    private final String removedFromLibraryText;

    /**
     * Held weakly so a task finishing after the context is gone does not keep it alive; toasts are
     * skipped once it is cleared.
     */
    private final WeakReference<Context> contextRef;
    /**
     * One entry per key. A second put under the same key replaces the entry without cancelling the
     * earlier task, which then no longer reaches cancelAll.
     */
    private final Map<String, RhapsodyAlbumTask> pendingTasks = new LinkedHashMap<>();

    private final RhapsodyService rhapsodyService;
    private final RhapsodyUpdateTracker updateTracker;


    public RhapsodyAlbumActions(Context context) {
        contextRef = new WeakReference<>(context);

        Resources resources = context.getResources();
        addToLibraryText = resources.getString(R.string.Rhapsody_Add_To_My_Library);
        removeFromLibraryText = resources.getString(R.string.Rhapsody_Remove_From_My_Library);
        addedToQueueText = resources.getString(R.string.Rhapsody_String_Added_To_Queue);
        addedToLibraryText = resources.getString(R.string.Rhapsody_String_Added_To_Library);
        removedFromLibraryText = resources.getString(R.string.Rhapsody_String_Removed_From_Library);

        rhapsodyService = RhapsodyService.getInstance();
        updateTracker = RhapsodySingleton.getInstance().getListingManager();
    }

    /**
     * @param albumId Rhapsody ID of the album
     * @return the String key to use for tracking or canceling an AlbumLibraryTask
     */
    private String libraryUpdateKey(String albumId) {
        return "rhapsodyLibraryUpdate-" + albumId;
    }

    /**
     * @param albumId Rhapsody ID of the album
     * @return the String key to use for tracking or canceling an AlbumQueueTask
     */
    private String queueUpdateKey(String albumId) {
        return "rhapsodyQueueUpdate-" + albumId;
    }

    /**
     * @param albumId Rhapsody ID of the album
     * @return the key to use for tracking or canceling a "look up album" task
     */
    private String libraryLookupKey(String albumId) {
        return "rhapsodyLibraryLookup-" + albumId;
    }

    /**
     * Cancel a pending library lookup task
     *
     * @param albumId Rhapsody ID of the album
     */
    public void cancelLibraryLookup(String albumId) {
        // Keys are plain string prefixes plus the album ID, e.g. "rhapsodyLibraryLookup-" + "A1";
        // the lookup and removal must build the same key.
        if (pendingTasks.containsKey(libraryLookupKey(albumId))) {
            RhapsodyAlbumTask task = pendingTasks.get(libraryLookupKey(albumId));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(libraryLookupKey(albumId));
        }
    }

    /**
     * Cancel all pending tasks
     */
    public void cancelAll() {
        // Every tracked task is cancelled before the map is emptied, so no cancelled task stays
        // tracked.
        for (RhapsodyAlbumTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Add the entire album to the queue.
     *
     * @param albumId    Rhapsody ID of the album
     * @param albumName  display name of the album
     * @param artworkUrl URL for the album's artwork
     */
    public void addToQueue(String albumId, String albumName, String artworkUrl) {
        RhapsodyAlbumTask queueTask = new AlbumQueueTask(albumId, albumName, artworkUrl);
        // Registered before execute so the task is already in the map when its onPostExecute
        // removes it.
        pendingTasks.put(queueUpdateKey(albumId), queueTask);
        queueTask.execute();
    }

    /**
     * Show the dialog to add an album to one of the user's playlists
     *
     * @param albumId            Rhapsody ID of the album
     * @param albumName          display name of the album
     * @param localBroadcastManager to use for broadcasting the dialog request
     */
    public void showAddToPlaylistDialog(String albumId, String albumName, LocalBroadcastManager localBroadcastManager) {
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_id", albumId);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.track_name", albumName);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.is_album", true);
        intent.setAction("com.solrovia.playfi.rhapsody.my_music_add_to_playlist_dialogfragment");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Add or remove the album from the user's library, depending on what the MenuItem says.
     *
     * @param albumId            Rhapsody ID of the album
     * @param albumName          display name of the album
     * @param clicked            MenuItem representing the option that was tapped on
     * @param refreshTag         String to use for refreshing the UI on multiple fragments (optional)
     * @param localBroadcastManager to use for broadcasting dialog requests
     */
    public void toggleAlbumInLibrary(String albumId, String albumName, MenuItem clicked, String refreshTag, LocalBroadcastManager localBroadcastManager) {
        boolean add;
        String text = clicked.getTitle().toString();

        // The action is chosen by comparing the menu title, ignoring case, with the two resource
        // strings; any other title returns without doing anything.
        if (text.equalsIgnoreCase(addToLibraryText)) {
            add = true;
        } else if (text.equalsIgnoreCase(removeFromLibraryText)) {
            add = false;
        } else {
            return;
        }

        RhapsodyAlbumTask libTask = new AlbumLibraryTask(localBroadcastManager, albumId, add, albumName);
        // Refresh flags below are set as soon as the task starts, before its result is known.
        pendingTasks.put(libraryUpdateKey(albumId), libTask);
        libTask.execute();

        // update content flags to refresh data in the fragments
        if (add) {
            // With a null or empty refreshTag this and the next call build the same key, and the
            // tracker stores it once.
            updateTracker.addUpdate("MyMusicAlbumsFragment", refreshTag);
            updateTracker.addUpdate("MyMusicAlbumsFragment", null);
            updateTracker.addUpdate("MyMusicArtistsFragment", null);
            updateTracker.addUpdate("MyMusicTracksFragment", null);
        } else {
            updateTracker.addUpdate("MyMusicArtistsFragment", null);
        }
    }

	/**
	 * Pairs to a free zone first when there is a current device group, then adds this album's first
	 * page to the end of the service's queue.
	 */
	private class AlbumQueueTask extends RhapsodyAlbumTask implements TakeoverHelper.PairingCounter {

        private final String albumId;
        private final String albumName;
        private final String artworkUrl;

        private boolean usingSpeaker;
        private ZoneId speakerController;
        /**
         * Only offset 0 with this page size is requested, so at most 20 tracks are loaded per
         * album.
         */
        private final int pageSize = 20;

        public AlbumQueueTask(String albumId, String albumName, String artworkUrl) {
            this.albumId = albumId;
            this.albumName = albumName;
            this.artworkUrl = artworkUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pairing is started here, before the background step; usingSpeaker records that
            // pairing was required.
            DeviceGroup currentTrack = RhapsodySingleton.getInstance().getCurrentTrack();
            if (currentTrack != null) {
                usingSpeaker = true;
                speakerController = TakeoverHelper.pairToFreeZone(currentTrack);
            } else {
                speakerController = com.solrovia.playfi.AppSession.getInstance().getCurrentZone();
            }
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            // A required pairing that returned no zone fails the request at once.
            if (usingSpeaker && (speakerController == null)) {
                return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
            }
            if (usingSpeaker) {
                RhapsodySingleton singleton = RhapsodySingleton.getInstance();
                DeviceGroup currentTrack = singleton.getCurrentTrack();
                List<DeviceGroup> trackQueue = singleton.getTrackQueue();
                // without a current device group the request is invalid
                boolean pairedOk = false;
                if (currentTrack != null) {
                    // Passing this lets the wait check the task's cancelled state through
                    // isCancelled3.
                    pairedOk = TakeoverHelper.waitForPairing(speakerController, currentTrack, trackQueue, this);
                }
                if (!pairedOk) {
                    return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
                }
                singleton.setQueue(null, null);
            } else {
                PlayFiController PlayFiController = com.solrovia.playfi.sdk.controller.PlayFiController.getInstance();
                if (PlayFiController.isZoneActive(speakerController)) {
                    boolean pairedOk = TakeoverHelper.waitForPairing(speakerController, null, null, this);
                    if (!pairedOk) {
                        // Marking usingSpeaker makes onPostExecute try to unpair after this
                        // failure.
                        usingSpeaker = true;
                        return RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST;
                    }
                }
            }

            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                RhapsodyTrackResultSet result = rhapsodyService.getAlbumTracks(albumId, 0, pageSize);
                // A null result or track array leaves errorCode at SUCCESS, so the queue toast
                // still shows without setTracks being called.
                if (result != null && result.getTracks() != null) {
                    RhapsodyTrack [] tracks = result.getTracks();
                    for (RhapsodyTrack track : tracks) {
                        // Null tracks are skipped for tagging but are still included in the list
                        // passed to setTracks.
                        if (track != null) {
                            track.setTracksProviderEnum(RhapsodyContentType.ALBUM.getValue());
                            track.setContainerId(albumId);
                            track.setContainerName(albumName);
                            track.setContentTypeString(ContentType2.ALBUM.getValue());
                            track.setContainerImageUrl(artworkUrl);
                        }
                    }
                    rhapsodyService.enqueueTracks(new ArrayList<>(Arrays.asList(result.getTracks())));
                }
            } catch (RhapsodyException e) {
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            // The zone is unpaired only for INVALID_REQUEST; other error codes leave it paired.
            if (usingSpeaker && (result == RhapsodyErrorCode.PLAYFI_RHAPSODY_INVALID_REQUEST) && (speakerController != null)) {
                TakeoverHelper.unpairZone(speakerController);
            }

            if (pendingTasks.get(queueUpdateKey(albumId)) == this) {
                pendingTasks.remove(queueUpdateKey(albumId));
            }

            if (result == RhapsodyErrorCode.SUCCESS) {
                Context context = contextRef.get();
                if (context != null) {
                    // String.format puts albumName into the first placeholder of the resource;
                    // with none, the name is dropped.
                    Toast.makeText(context, String.format(addedToQueueText, albumName), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public boolean isCancelled3() {
            return isCancelled();
        }

    }

	/**
	 * Adds the album with addAlbumToLibrary or removes it with removeAlbumFromLibrary; succeeded holds
	 * the answer.
	 */
	private class AlbumLibraryTask extends RhapsodyAlbumTask {

        private final LocalBroadcastManager broadcastManager;
        private final String itemId;
        private final boolean addToLibrary;
        private final String itemName;
        private boolean succeeded;

        public AlbumLibraryTask(LocalBroadcastManager broadcastManager, String albumId, boolean addToLibrary, String albumName) {
            this.broadcastManager = broadcastManager;
            this.itemId = albumId;
            this.addToLibrary = addToLibrary;
            this.itemName = albumName;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode errorCode = RhapsodyErrorCode.SUCCESS;
            try {
                if (addToLibrary) {
                    succeeded = rhapsodyService.addAlbumToLibrary(itemId);
                } else {
                    succeeded = rhapsodyService.removeAlbumFromLibrary(itemId);
                }
            } catch (RhapsodyException e) {
                // On an exception succeeded stays false and the error code is returned instead of
                // SUCCESS.
                errorCode = e.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode result) {
            // The key is removed before any toast, whatever the result.
            if (pendingTasks.get(libraryUpdateKey(itemId)) == this) {
                pendingTasks.remove(libraryUpdateKey(itemId));
            }

            if (result == RhapsodyErrorCode.SUCCESS) {
                Context context = contextRef.get();
                if (addToLibrary) {
                    if (context != null && succeeded) {
                        Toast.makeText(context, String.format(addedToLibraryText, itemName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && succeeded) {
                        Toast.makeText(context, String.format(removedFromLibraryText, itemName), Toast.LENGTH_SHORT).show();
                    }
                    // The removal broadcast goes out on any SUCCESS result, even when succeeded is
                    // false.
                    if (broadcastManager != null) {
                        Intent intent = new Intent();
                        intent.setAction("com.solrovia.playfi.rhapsody.library_albums_removed");
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }
        }

    }

    /**
     * Common base so both task types share one map and one cancel path.
     */
    private abstract class RhapsodyAlbumTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {}

}
