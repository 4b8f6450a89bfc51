package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.tidal.ui.SkipDirection;
import com.solrovia.playfi.tidal.ui.TidalContentType;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnRefreshListener;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class implementing actions triggered from item menus (ellipsis) in Tidal album contents.
 */
public class AlbumMenuActions {

    /**
     * Saves weak reference to the fragment's context to allow context-sensitive operations.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Map of ongoing asynchronous favorite lookup and update tasks mapped by Tidal ID of related item with string prefix indicating request type.
     */
    private final Map<String, FavoriteTaskBase> favoriteTasks = new LinkedHashMap<>();

    /**
     * Tidal API used for adding and removing favorites, and querying for favorite status.
     */
    private final TidalManager tidalApi = TidalManager.getInstance();

    /**
     * Strings for add to favorites, remove from favorites and item queued to be used in view menu item title and toasts.
     */
    private final String addFavoriteLabel, removeFavoriteLabel, addedToFavoriteMessage, removedFromFavoriteMessage, addedToQueueMessage;

    /**
     * Resolves all label and message strings once, so later title comparisons and toasts do not
     * need the context, which is held only weakly.
     */
    public AlbumMenuActions(Context context) {
        contextRef = new WeakReference<>(context);
        Resources r = context.getResources();
        addFavoriteLabel = r.getString(R.string.Tidal_Add_To_Favorite);
        removeFavoriteLabel = r.getString(R.string.Tidal_Remove_From_Favorite);
        addedToFavoriteMessage = r.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteMessage = r.getString(R.string.Tidal_String_Removed_From_Favorite);
        addedToQueueMessage = r.getString(R.string.Tidal_String_Added_To_Queue);
    }

    /**
     * Returns key for Tidal favorite update tasks, which can modify favorite status.
     *
     * @param id Tidal ID of the related item
     * @return Task key
     */
    private String updateKey(String id) {
        // Shares the "tidalFavorite" prefix with lookupKey but differs in the suffix word, so a
        // lookup and an update for the same id occupy separate map entries.
        return "tidalFavoriteUpdate-" + id;
    }

    /**
     * Returns key for Tidal favorite lookup tasks, which can only do lookups.
     *
     * @param id Tidal ID of the related item
     * @return Task key
     */
    private String lookupKey(String id) {
        return "tidalFavoriteLookup-" + id;
    }

    /**
     * Looks up Tidal favorite status of specified album ID, and updates the title of the supplied menu item based on the lookup result.
     *
     * @param id       Tidal ID of the album
     * @param menuItem menu item to update on the completion of the lookup task
     */
    public void lookupFavorite(String id, MenuItem menuItem) {
        // A second lookup for the same id replaces the map entry and cancels the earlier task.
        AlbumFavoriteLookupTask albumFavoriteLookupTask = new AlbumFavoriteLookupTask(menuItem, id);
        FavoriteTaskBase previousTask = favoriteTasks.put(lookupKey(id), albumFavoriteLookupTask);
        if (previousTask != null) {
            previousTask.cancel(true);
        }
        albumFavoriteLookupTask.execute();
    }

    /**
     * Cancels any ongoing favorite lookup and update tasks.
     */
    public void cancelAll() {
        // Each entry is cancelled with interruption allowed, and the map is then emptied in one
        // step. Entries removed later by finishing tasks find nothing to remove.
        for (FavoriteTaskBase task : favoriteTasks.values()) {
            task.cancel(true);
        }
        favoriteTasks.clear();
    }

    /**
     * Cancels any ongoing favorite lookup task corresponding to the specified ID.
     *
     * @param id Tidal ID of the album to cancel favorite lookup on
     */
    public void cancelLookup(String id) {
        // The key is rebuilt for each call. Nothing is cancelled when no lookup for this id is
        // registered.
        if (favoriteTasks.containsKey(lookupKey(id))) {
            FavoriteTaskBase task = favoriteTasks.get(lookupKey(id));
            if (task != null) {
                task.cancel(true);
            }
            favoriteTasks.remove(lookupKey(id));
        }
    }

    /**
     * Adds or removes the specified album from user's Tidal favorites, depending on the title of the supplied menu item.
     *
     * @param id                   Tidal ID of the album
     * @param displayName          string to display in Toasts, usually the album name
     * @param menuItem             menu item clicked on by user, its title determines the action to take
     * @param listener             callback listener to inform about album removal
     * @param directNavigationMode flag; when false, the My Music albums entry is reset
     */
    public void toggleAlbumFavorite(String id, String displayName, MenuItem menuItem, OnRefreshListener listener, boolean directNavigationMode) {
        boolean addAction;
        // The visible title decides the action, matched to the stored labels ignoring case. A
        // title that matches neither label, such as one the lookup has not yet set, makes the call
        // do nothing.
        if (menuItem.getTitle().toString().equalsIgnoreCase(addFavoriteLabel)) {
            addAction = true;
        } else if (menuItem.getTitle().toString().equalsIgnoreCase(removeFavoriteLabel)) {
            addAction = false;
        } else {
            return;
        }

        AlbumFavoriteUpdateTask albumFavoriteUpdateTask = new AlbumFavoriteUpdateTask(id, addAction, displayName, listener);
        // Keyed by id alone, so a second toggle on the same album replaces the entry of a
        // still-running update.
        favoriteTasks.put(updateKey(id), albumFavoriteUpdateTask);
        albumFavoriteUpdateTask.execute();

        // Drops the cached state of the My Music albums screen, so it is not restored as it was
        // before this change.
        if (!directNavigationMode) {
            TidalUiManager.getInstance().getSessionManager().add("MyMusicAlbumsFragment", null);
        }
    }

    /**
     * Adds tracks of the specified album to the queue at the specified queue location.
     *
     * @param id            Tidal ID of the album
     * @param displayName   string to display in Toasts, usually the album name
     * @param coverImageUrl cover image URL to display in queue
     * @param queueLocation queue location to use
     */
    public void queueAlbum(String id, String displayName, String coverImageUrl, SkipDirection queueLocation) {
        AlbumQueueTask albumQueueTask = new AlbumQueueTask(id, displayName, coverImageUrl, queueLocation);
        // The key includes the queue location in its string form, so queueing one album both next
        // and at the end gives two separate entries.
        favoriteTasks.put(queueKey(id, queueLocation), albumQueueTask);
        albumQueueTask.execute();
    }

    private String queueKey(String id, SkipDirection queueLocation) {
        return "tidalQueueUpdate-" + id + queueLocation;
    }

    /**
     * Opens related artist contents fragment using a broadcast.
     *
     * @param id                Tidal ID of the related artist
     * @param name              artist name
     * @param imageUrl          artist image URL, to display in initial fragment load
     * @param localBroadcastMgr broadcast manager to use when sending the intent
     */
    public void openArtistContents(String id, String name, String imageUrl, androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastMgr) {
        Intent broadcastIntent = new Intent();
        // The artist id is sent as a Long extra, so receivers must read it as a long. Long.valueOf
        // throws NumberFormatException for a null or non-numeric id.
        broadcastIntent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(id));
        broadcastIntent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", name);
        broadcastIntent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", imageUrl);
        broadcastIntent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
        localBroadcastMgr.sendBroadcast(broadcastIntent);
    }

    /**
     * Opens add to playlist dialog fragment for the specified album ID using broadcast.
     *
     * @param id                Tidal ID of the album
     * @param name              album name
     * @param localBroadcastMgr broadcast manager to use when sending the intent
     */
    public void openAddToPlaylist(String id, String name, androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastMgr) {
        Intent broadcastIntent = new Intent();
        // Unlike the artist id above, the album id is sent as a String under the track_id extra
        // name.
        broadcastIntent.putExtra("com.solrovia.playfi.tidal.extra.track_id", id);
        broadcastIntent.putExtra("com.solrovia.playfi.tidal.extra.track_name", name);
        // Sends the enum ordinal as an int, not a boolean. Reordering TidalContentType changes the
        // value that receivers see.
        broadcastIntent.putExtra("com.solrovia.playfi.tidal.extra.is_album", TidalContentType.ALBUM.ordinal());
        broadcastIntent.setAction("com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment");
        localBroadcastMgr.sendBroadcast(broadcastIntent);
    }

    /**
     * Base class for the asynchronous Tidal tasks started here.
     */
    private abstract class FavoriteTaskBase extends BackgroundTask<Void, Void, TidalErrorCode> {
        @Override
        protected int getPriority() {
            // Every task in this class, including queue tasks, runs at the same priority.
            return 4;
        }
    }

    /**
     * Task that looks up the favorite status of a Tidal album.
     */
    private class AlbumFavoriteLookupTask extends FavoriteTaskBase {

        /**
         * Weak reference to the menu item of the clicked album menu to update favorite info.
         */
        private final WeakReference<MenuItem> menuItemRef;

        /**
         * Tidal ID to check favorite status for.
         */
        private final String id;

        /**
         * Stores the favorite lookup result on success, defaults to false.
         */
        private boolean theFavoriteCheck = false;

        public AlbumFavoriteLookupTask(MenuItem menuItem, String id) {
            menuItemRef = new WeakReference<>(menuItem);
            this.id = id;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... voids) {
            TidalErrorCode responseCode = TidalErrorCode.SUCCESS;
            try {
                // Only TidalException is caught. A non-numeric id throws NumberFormatException out
                // of the background step.
                theFavoriteCheck = tidalApi.isFavoriteAlbum(Long.valueOf(id));
            } catch (TidalException theException) {
                responseCode = theException.getErrorEnum();
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode responseCode) {
            // The entry is removed whatever the outcome. On failure the menu item keeps its
            // current title and enabled state.
            favoriteTasks.remove(lookupKey(id));
            if (responseCode == TidalErrorCode.SUCCESS) {
                MenuItem menuItem = menuItemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    // The title is what toggleAlbumFavorite later compares against, so it must be
                    // one of the two stored labels.
                    menuItem.setTitle(theFavoriteCheck ? removeFavoriteLabel : addFavoriteLabel);
                }
            }
        }

    }

    /**
     * Task that adds a Tidal album to or removes it from favorites.
     */
    private class AlbumFavoriteUpdateTask extends FavoriteTaskBase {

        /**
         * Weak reference to the callback to notify the parent fragment about album removal.
         */
        private final WeakReference<OnRefreshListener> callbackRef;
        /**
         * Tidal ID to add and remove from favorites.
         */
        private final String id;
        /**
         * Display name to use in Toasts.
         */
        private final String displayName;

        /**
         * Flag indicating whether to add to favorites (true) or remove from favorites (false).
         */
        private final boolean addAction;

        /**
         * Stores the add or remove result on success, defaults to false.
         */
        private boolean success = false;

        public AlbumFavoriteUpdateTask(String id, boolean addAction, String displayName, OnRefreshListener callback) {
            callbackRef = new WeakReference<>(callback);
            this.id = id;
            this.addAction = addAction;
            this.displayName = displayName;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... voids) {
            TidalErrorCode responseCode = TidalErrorCode.SUCCESS;
            try {
                if (addAction) {
                    // The API result is kept apart from the response code. A SUCCESS code with a
                    // false result shows no toast.
                    success = tidalApi.addFavoriteAlbum(Long.valueOf(id));
                } else {
                    success = tidalApi.removeFavoriteAlbum(Long.valueOf(id));
                }
            } catch (TidalException theException) {
                responseCode = theException.getErrorEnum();
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode responseCode) {
            // The entry is removed before any UI work, so a new update for this id can be
            // registered from the callbacks.
            favoriteTasks.remove(updateKey(id));
            if (responseCode == TidalErrorCode.SUCCESS) {
                Context context = contextRef.get();
                OnRefreshListener callback = callbackRef.get();
                if (addAction) {
                    if (context != null && success) {
                        Toast.makeText(context, String.format(addedToFavoriteMessage, displayName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && success) {
                        Toast.makeText(context, String.format(removedFromFavoriteMessage, displayName), Toast.LENGTH_SHORT).show();
                    }
                    // The refresh fires on every SUCCESS removal, even when the API reported false
                    // and no toast was shown.
                    if (callback != null) {
                        callback.onRefresh();
                    }
                }
            }
        }

    }

    /**
     * Task that loads and adds contents of a Tidal album to queue at the specified queue location.
     */
    private class AlbumQueueTask extends FavoriteTaskBase implements TakeoverHelper.PairingCounter {

        /**
         * Tidal ID to add tracks from.
         */
        private final String id;
        /**
         * Display name to use in Toasts.
         */
        private final String displayName;

        /**
         * Queue location to add tracks to.
         */
        private final SkipDirection queueLocation;

        /**
         * Cover image URL to display in queue.
         */
        private final String coverImageUrl;

        /**
         * Stores queried Tidal tracks on success.
         */
        private TrackResultSet tracks;

        /**
         * Flag indicating if queue is on a device (true) or the local device (false).
         */
        private boolean usingSpeaker = false;

        /**
         * Speaker handle to pair with to queue to device.
         */
        private ZoneId handle;

        public AlbumQueueTask(String id, String displayName, String coverImageUrl, SkipDirection queueLocation) {
            this.id = id;
            this.displayName = displayName;
            this.queueLocation = queueLocation;
            this.coverImageUrl = coverImageUrl;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground. The handle is set here only when a
            // target device exists; the local case takes the current zone in doInBackground.
            super.onPreExecute();
            DeviceGroup device = TidalUiManager.getInstance().getCurrentSpeaker();
            if (device != null) {
                // we are queueing to a device
                usingSpeaker = true;
                // Pairing starts here, and doInBackground only waits for it to complete.
                handle = TakeoverHelper.pairToFreeZone(device);
            }
        }

        @Override
        protected TidalErrorCode doInBackground(Void... voids) {
            // ensure we have pairing handle if we are queuing to devices.
            if (usingSpeaker && handle == null) {
                // A speaker target whose pairing could not be started ends the task before any
                // tracks are loaded.
                return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
            }

            // if queue is on a device, wait for proper pairing to be established before continuing.
            if (usingSpeaker) {
                // first get device and its group members
                TidalUiManager sharedInstance = TidalUiManager.getInstance();
                // The target is read again because it may have been cleared since onPreExecute. A
                // null device counts as a failed pairing.
                DeviceGroup device = sharedInstance.getCurrentSpeaker();
                List<DeviceGroup> member = sharedInstance.getSpeakers();
                // wait for pairing to complete
                boolean paired = device != null && TakeoverHelper.waitForPairing(handle, device, member, this);
                if (!paired) {
                    return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
                }

                // clear out the stored target device selection
                sharedInstance.setSpeaker(null, null);
            } else {
                // local device case: wait for pairing if the controller reports it is required
                handle = AppSession.getInstance().getCurrentZone();
                boolean pairing = PlayFiController.getInstance().isZoneActive(handle);
                if (pairing) {
                    boolean paired = TakeoverHelper.waitForPairing(handle, null, null, this);
                    if (!paired) {
                        // Marks the task so onPostExecute takes the failed-pairing path and
                        // unpairs the handle.
                        usingSpeaker = true;
                        return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
                    }
                }
            }

            TidalErrorCode responseCode = TidalErrorCode.SUCCESS;

            try {
                // the number of tracks loaded so far is also the offset of the next page
                int offset = 0;
                do {
                    TrackResultSet temp = tidalApi.getAlbumTracks(Long.valueOf(id), offset, 50);
                    if (temp != null) {
                        if (tracks != null) {
                            TrackResultSet combinedResults = new TrackResultSet();
                            // The merged set takes its total and offset from the latest page. Only
                            // its track array grows across pages.
                            combinedResults.setTotalNumberOfItems(temp.getTotalNumberOfItems());
                            combinedResults.setOffset(temp.getOffset());
                            combinedResults.setTracks((Track[]) org.apache.commons.lang3.ArrayUtils.addAll(tracks.getTracks(), temp.getTracks()));
                            tracks = combinedResults;
                        } else {
                            tracks = temp;
                        }
                    }
                    if (temp == null || temp.getTracks() == null || temp.getTracks().length == 0) {
                        break;
                    }

                    Track[] subsetArray = tracks.getTracks();
                    // The loop ends on an exact match with the total, or earlier on a null or
                    // empty page.
                    offset = subsetArray != null ? subsetArray.length : 0;
                } while (offset != tracks.getTotalNumberOfItems());
            } catch (TidalException theException) {
                responseCode = theException.getErrorEnum();
            }
            return responseCode;
        }

        @Override
        public boolean isCancelled3() {
            // Exposes this task's cancelled state through the PairingCounter that waitForPairing
            // receives.
            return isCancelled();
        }

        @Override
        protected void onPostExecute(TidalErrorCode responseCode) {
            // A pairing made for this task is undone when the task fails, including an error
            // from loading tracks.
            if (usingSpeaker && responseCode != TidalErrorCode.SUCCESS) {
                if (handle != null) {
                    TakeoverHelper.unpairZone(handle);
                }
            }
            // The key is rebuilt from the same id and location, so it matches the entry registered
            // in queueAlbum.
            favoriteTasks.remove(queueKey(id, queueLocation));
            if (responseCode == TidalErrorCode.SUCCESS && tracks != null) {
                Track[] trackArray = tracks.getTracks();
                if (trackArray != null) {
                    String coverImageUrl = this.coverImageUrl;
                    // The length check keeps an empty album from indexing trackArray[0]. Otherwise
                    // the cover is built from the first track.
                    if (org.apache.commons.lang3.StringUtils.isBlank(coverImageUrl) && trackArray.length > 0) {
                        coverImageUrl = ImageUrlBuilder.buildImageUrl(String.valueOf(trackArray[0].getCover()), ImageUrlBuilder.ImageType.TYPE_ALBUM, ImageUrlBuilder.ImageSize.SIZE_LARGE);
                    }
                    for (Track track : trackArray) {
                        // Every queued track is tagged with this album as its container, so the
                        // queue shows the album id, name and cover.
                        track.setContainerId(id);
                        track.setContainerName(displayName);
                        track.setContainerImageUrl(coverImageUrl);
                        track.setContentTypeString(ContentType2.ALBUM.getValue());
                    }
                    if (queueLocation == SkipDirection.NEXT) {
                        // NEXT plays the tracks next in the current zone, and any other
                        // location appends at the end.
                        tidalApi.playTracksNext(new ArrayList<>(Arrays.asList(trackArray)), AppSession.getInstance().getCurrentZone());
                    } else {
                        tidalApi.appendTracks(new ArrayList<>(Arrays.asList(trackArray)));
                    }
                    Context context = contextRef.get();
                    if (context != null) {
                        // The toast is shown whenever the array is non-null, including for an
                        // album with zero tracks.
                        Toast.makeText(context, String.format(addedToQueueMessage, displayName), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
