/*
 * Turns track actions in the Tidal UI into one of two things: local broadcasts that ask other
 * screens to open dialogs or content views, or background tasks that call TidalManager for
 * favorites and the playback queue. Each task is stored in pendingTasks under a key built from an
 * operation prefix and a track id. It removes its entry when it posts its result, and tasks can be
 * cancelled for one track or all at once. Results reach the user through toasts built from strings
 * read once in the constructor, the favorites MenuItem, and OnSelectionListener callbacks. The
 * context, menu items, listeners and broadcasters that tasks hold are weak references, so anything
 * already cleared is skipped rather than updated.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.tidal.playback.TidalContainerPlayTask;
import com.solrovia.playfi.tidal.playback.TidalTrackListPlayTask;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.tidal.ui.TidalContentType;
import com.solrovia.playfi.tidal.ui.SkipDirection;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnCompleteListener;
import com.solrovia.playfi.tidal.ui.listeners.OnSelectionListener;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnCompleteListener so that lookupLibrary can hand this handler to the container play
 * task, and onComplete2 can then release that task.
 */
public class TidalActionHandler implements OnCompleteListener {

    private final TidalManager tidalManager;
    /**
     * Held weakly so the handler does not keep a screen's context alive; tasks that finish after
     * it is cleared skip their toasts.
     */
    private final WeakReference<Context> contextRef;
    /**
     * The two favorite labels serve two roles: lookupFavorite writes one of them as the menu
     * title, and updateFavorite compares the title against them to choose add or remove, so they
     * must differ.
     */
    private final String addFavoriteLabel;
    private final String removeFavoriteLabel;
    private final String addedToQueueMessage;
    private final String removedFromQueueMessage;
    private final String addedToFavoriteMessage;
    private final String removedFromFavoriteMessage;
    private final String endOfPlaylistMessage;
    /**
     * Non-null while a container task started by lookupLibrary is outstanding; this field alone
     * blocks a second lookup, whatever container id is asked for.
     */
    private TidalContainerPlayTask trackLookupTask;
    private TidalTrackListPlayTask libraryTask;
    /**
     * Keys join an operation prefix to an id, e.g. a favorite lookup for track 42 uses
     * tidalFavoriteLookup-42, so one entry is kept per operation and id. A put with an existing
     * key replaces the older task in the map.
     */
    private final Map<String, TidalTask> pendingTasks = new LinkedHashMap<String, TidalTask>();


    /**
     * Every user-facing string is resolved here once, so the context is only needed during
     * construction and later work reads the cached strings.
     */
    public TidalActionHandler(Context context) {
        tidalManager = TidalManager.getInstance();
        contextRef = new WeakReference<Context>(context);
        Resources resources = context.getResources();
        addFavoriteLabel = resources.getString(R.string.Tidal_Add_To_Favorite);
        removeFavoriteLabel = resources.getString(R.string.Tidal_Remove_From_Favorite);
        addedToQueueMessage = resources.getString(R.string.Tidal_String_Added_To_Queue);
        removedFromQueueMessage = resources.getString(R.string.Tidal_String_Removed_From_Queue);
        addedToFavoriteMessage = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteMessage = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
        endOfPlaylistMessage = resources.getString(R.string.Reached_the_end_of_the_playlist);
    }

    /**
     * Shows the track info dialog for the specified track.
     *
     * @param trackId    the identifier of the track
     * @param trackName  the name of the track
     * @param broadcaster  the broadcast messaging class used to send a message requesting the dialog be shown
     */
    public void showTrackInfoDialog(String trackId, String trackName, LocalBroadcastManager broadcaster) {
        // The intent names no component; it reaches only receivers registered for this action on
        // the same LocalBroadcastManager passed in.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", trackName);
        intent.setAction("com.solrovia.playfi.tidal.show_track_info_dialog_fragment");
        broadcaster.sendBroadcast(intent);
     }

    /**
     * Performs necessary cleanup.
     */
    @Override
    public void onComplete2() {
        // Clearing trackLookupTask is what lets lookupLibrary start a new container task after the
        // current one reports completion.
        if (trackLookupTask != null) {
            trackLookupTask = null;
        }

        if (libraryTask != null) {
            libraryTask = null;
        }
    }


    /**
     * Cancels all pending tasks.
     */
    public void cancelAll() {
        // Each stored task is cancelled with interruption allowed, in the order its key was first
        // inserted into the LinkedHashMap; the map is then emptied so it no longer holds them.
        for (TidalTask task : pendingTasks.values()) {
            task.cancel(true);
        }

        pendingTasks.clear();
    }

    private String favoriteLookupKey(String trackId) {
        return "tidalFavoriteLookup-" + trackId;
    }

    private String trackLookupKey(String trackId) {
        return "tidalTrackLookup-" + trackId;
    }

    private String libraryLookupKey(String containerId) {
        return "tidalLibraryLookup-" + containerId;
    }

    private String favoriteUpdateKey(String trackId) {
        return "tidalFavoriteUpdate-" + trackId;
    }

    /**
     * The direction is appended straight after the id with no separator; a null direction, as
     * removeTrackFromQueue uses, appends the text null, so a removal and an add with a direction
     * get different keys.
     */
    private String queueUpdateKey(String trackId, SkipDirection queuePosition) {
        return "tidalQueueUpdate-" + trackId + queuePosition;
    }

    /**
     * Adds a track to the playback queue.
     *
     * @param trackId            the identifier of the track
     * @param track              the track to add
     * @param queuePosition      the position of the track within the queue
     */
    public void addTrackToQueue(String trackId, Track track, SkipDirection queuePosition) {
        // Unlike lookupFavorite, an earlier task under the same key is replaced in the map without
        // being cancelled, and the replaced task still runs to its own result.
        TidalTask backgroundTask = new AddTrackToQueueTask(trackId, track, queuePosition);
        pendingTasks.put(queueUpdateKey(trackId, queuePosition), backgroundTask);
        backgroundTask.execute();
    }

    /**
     * Removes a track from the playback queue.
     *
     * @param trackId             the identifier of the track
     * @param trackName           the name of the track
     * @param index               the position of the track in the queue
     * @param selectionListener   the selection listener
     * @param broadcaster         the broadcast messaging class used to send messages dismissing the progress dialog and
     *                            notifying the now playing and queue display to pop back to the main display
     */
    public void removeTrackFromQueue(String trackId, String trackName, int index, OnSelectionListener selectionListener,
                                     LocalBroadcastManager broadcaster) {
        // The key is built with a null direction, so only one removal per track id is tracked at a
        // time, even for different indexes.
        TidalTask backgroundTask = new RemoveTrackFromQueueTask(trackId, index, trackName, selectionListener, broadcaster);
        pendingTasks.put(queueUpdateKey(trackId, null), backgroundTask);
        backgroundTask.execute();
    }

    /**
     * Shows the add to playlist dialog for the specified track.
     *
     * @param trackId      the identifier of the track
     * @param trackName    the name of the track
     * @param broadcaster  the broadcast messaging class used to send a message requesting the dialog be shown
     */
    public void showAddToPlaylistDialog(String trackId, String trackName, LocalBroadcastManager broadcaster) {
        // Carries the same id and name extras as the track info request, but under the
        // add-to-playlist action.
        Intent intent = new Intent();
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_id", trackId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.track_name", trackName);
        // The ordinal of TidalContentType.TRACK is sent as an int under the is_album extra, so
        // reordering that enum changes what receivers read.
        intent.putExtra("com.solrovia.playfi.tidal.extra.is_album", TidalContentType.TRACK.ordinal());
        intent.setAction("com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment");
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Retrieves the favorite status for the specified track.
     *
     * @param trackId        the identifier of the track
     * @param favoritesItem  the menu item showing track favorite status
     */
    public void lookupFavorite(String trackId, MenuItem favoritesItem) {
        // A lookup already pending for the same track is cancelled once the new one takes its key,
        // so repeated lookups for one track do not pile up.
        TidalTask backgroundTask = new FavoriteLookupTask(favoritesItem, trackId);
        TidalTask previousTask = pendingTasks.put(favoriteLookupKey(trackId), backgroundTask);
        if (previousTask != null) {
            previousTask.cancel(true);
        }
        backgroundTask.execute();
    }

    /**
     * Cancels the specified tasks.
     *
     * @param trackId  the identifier of the track associated with the tasks
     */
    public void cancelTasks(String trackId) {

        // All three keys are built from the same id; for each key present, its task is cancelled
        // if not null and the entry is dropped, and a key mapped to null is still removed.
        if (pendingTasks.containsKey(favoriteLookupKey(trackId))) {
            TidalTask task = pendingTasks.get(favoriteLookupKey(trackId));

            if (task != null) {
                task.cancel(true);
            }

            pendingTasks.remove(favoriteLookupKey(trackId));
        }

        if (pendingTasks.containsKey(trackLookupKey(trackId))) {
            TidalTask task = pendingTasks.get(trackLookupKey(trackId));

            if (task != null) {
                task.cancel(true);
            }

            pendingTasks.remove(trackLookupKey(trackId));
        }

        if (pendingTasks.containsKey(libraryLookupKey(trackId))) {
            TidalTask task = pendingTasks.get(libraryLookupKey(trackId));

            if (task != null) {
                task.cancel(true);
            }

            pendingTasks.remove(libraryLookupKey(trackId));
        }
    }

    /**
     * Shows the track's album contents.
     *
     * @param albumId      the identifier of the album
     * @param imageUrl     the album image url
     * @param albumName    the name of the album
     * @param artistName   the name of the artist for the album
     * @param broadcaster  the broadcast messaging class used to send a message requesting the album contents be shown
     */
    public void openAlbum(String albumId, String imageUrl, String albumName, String artistName, LocalBroadcastManager broadcaster) {
        // Album id, album name and artist name must all be non-empty or nothing is sent; the image
        // URL is passed through as given, even when null.
        if (!TextUtils.isEmpty(albumId) && !TextUtils.isEmpty(albumName)
                && !TextUtils.isEmpty(artistName)) {
            Intent intent = new Intent();
            // The id travels as a Long extra, so albumId must parse as a long, e.g. "123" becomes
            // 123L.
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_id", Long.valueOf(albumId));
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_name", albumName);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
            intent.putExtra("com.solrovia.playfi.tidal.extra.album_image_url", imageUrl);
            intent.putExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", true);
            intent.setAction("com.solrovia.playfi.tidal.album_contents_fragment");
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Shows the track's artist contents.
     *
     * @param artistId     the identifier of the artist
     * @param imageUrl     the artist image url
     * @param artistName   the name of the artist
     * @param broadcaster  the broadcast messaging class used to send a message requesting the artist contents be shown
     */
    public void openArtist(String artistId, String imageUrl, String artistName, LocalBroadcastManager broadcaster) {
        // Artist id and name must both be non-empty or nothing is sent; the image URL is not
        // checked.
        if (!TextUtils.isEmpty(artistId) && !TextUtils.isEmpty(artistName)) {
            Intent intent = new Intent();
            // The artist id is sent as a Long, so it must parse as a long.
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_id", Long.valueOf(artistId));
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_name", artistName);
            intent.putExtra("com.solrovia.playfi.tidal.extra.artist_image_url", imageUrl);
            intent.putExtra("com.solrovia.playfi.tidal.extra.force_show_now_playing_footer", true);
            intent.setAction("com.solrovia.playfi.tidal.artist_contents_fragment");
            broadcaster.sendBroadcast(intent);
        }
    }

    /**
     * Starts the container task for the specified container unless one is already running.
     *
     * @param containerId  the identifier of the container
     * @param broadcaster  the broadcast messaging class handed to the task
     */
    public void lookupLibrary(String containerId, LocalBroadcastManager broadcaster) {
        // While a task is outstanding, calls for any container id are ignored rather than queued;
        // this handler is passed as the task's completion listener.
        if (trackLookupTask == null) {
            trackLookupTask = new TidalContainerPlayTask(containerId, broadcaster, this);
            trackLookupTask.execute();
        }
    }

    /**
     * Updates the favorite status for the specified track.
     *
     * @param trackId            the identifier of the track
     * @param trackName          the name of the track
     * @param favoritesItem      the menu item showing track favorite status
     * @param selectionListener  the selection listener
     * @param hideLibrary        whether or not to suppress the notification that the library has changed
     */
    public void updateFavorite(String trackId, String trackName, MenuItem favoritesItem,
                               OnSelectionListener selectionListener, boolean hideLibrary) {
        // The action is chosen from what the menu currently shows. A title equal to the add label,
        // ignoring case, means add, and one equal to the remove label means remove. Any other
        // title, such as one lookupFavorite has not yet set, ends the call with no task and no
        // library notice.
        String title = favoritesItem.getTitle().toString();
        boolean addFavorite = false;
        if (title.equalsIgnoreCase(addFavoriteLabel)) {
            addFavorite = true;
        } else if (!title.equalsIgnoreCase(removeFavoriteLabel)) {
            return;
        }

        TidalTask backgroundTask = new FavoriteUpdateTask(trackId, addFavorite, trackName, selectionListener);
        // An earlier update for the same track is replaced in the map without being cancelled.
        pendingTasks.put(favoriteUpdateKey(trackId), backgroundTask);
        backgroundTask.execute();

        // The library notice is posted as soon as the task starts, not after it succeeds.
        if (!hideLibrary) {
            TidalUiManager.getInstance().getSessionManager().add("MyMusicTracksFragment", null);
        }
    }

    /**
     * Shared base so that pendingTasks can hold every kind of operation; every subclass reports a
     * TidalErrorCode and runs with the priority value 4 given to BackgroundTask.
     */
    private abstract class TidalTask extends BackgroundTask<Void, Void, TidalErrorCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class FavoriteLookupTask extends TidalTask {
        private final String trackId;
        private final WeakReference<MenuItem> menuItemRef;
        /**
         * Written in doInBackground and read in onPostExecute only when the result is SUCCESS.
         */
        private boolean isFavorite;

        public FavoriteLookupTask(MenuItem favoritesItem, String trackId) {
            this.menuItemRef = new WeakReference<MenuItem>(favoritesItem);
            this.trackId = trackId;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;

            try {
                // A null, empty or whitespace-only id is rejected without calling the service; any
                // other id must parse as an int.
                if (TextUtils.isEmpty(trackId) || trackId.trim().length() <= 0) {
                    errorCode = TidalErrorCode.PLAYFI_TIDAL_INVALID_PARAMS;
                } else {
                    isFavorite = tidalManager.isFavoriteTrack(Integer.valueOf(trackId));
                }
            } catch (TidalException tidalException) {
                // Only TidalException is caught; its error code becomes the task result and
                // isFavorite stays false.
                errorCode = tidalException.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            // The entry is removed before the result is checked, so failed lookups also leave
            // pendingTasks.
            pendingTasks.remove(favoriteLookupKey(trackId));
            if (errorCode == TidalErrorCode.SUCCESS) {
                MenuItem item = menuItemRef.get();
                if (item != null) {
                    // On failure the item keeps its previous title and enabled state. On success
                    // it is enabled and shows the action opposite to the current status, e.g. a
                    // track that is already a favorite shows the remove label.
                    item.setEnabled(true);
                    item.setTitle(isFavorite ? removeFavoriteLabel : addFavoriteLabel);
                }
            }
        }
    }

    private class FavoriteUpdateTask extends TidalTask {
        private final WeakReference<OnSelectionListener> fragmentRef;
        private final boolean addFavorite;
        private final String trackId;
        private final String trackName;
        /**
         * True only when the service reports that the favorite set actually changed; a false value
         * with SUCCESS shows no toast.
         */
        private boolean favoriteChanged;

        public FavoriteUpdateTask(String trackId, boolean addFavorite, String trackName, OnSelectionListener selectionListener) {
            this.fragmentRef = new WeakReference<OnSelectionListener>(selectionListener);
            this.trackId = trackId;
            this.addFavorite = addFavorite;
            this.trackName = trackName;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;

            try {
                if (addFavorite) {
                    // The id is parsed with Integer.valueOf, and only TidalException is caught and
                    // turned into its error code.
                    favoriteChanged = tidalManager.addFavoriteTrack(Integer.valueOf(trackId));
                } else {
                    favoriteChanged = tidalManager.removeFavoriteTrack(Integer.valueOf(trackId));
                }
            } catch (TidalException tidalException) {
                errorCode = tidalException.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            pendingTasks.remove(favoriteUpdateKey(trackId));
            if (errorCode == TidalErrorCode.SUCCESS) {
                Context context = contextRef.get();
                OnSelectionListener selectionListener = fragmentRef.get();
                // Adding only shows a toast. Removing also calls onSelectAll whenever the update
                // succeeded, whether or not anything changed, provided the listener is still
                // reachable.
                if (addFavorite) {
                    if (context != null && favoriteChanged) {
                        // The cached message is a format string, and the track name fills its
                        // placeholder.
                        Toast.makeText(context, String.format(addedToFavoriteMessage, trackName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && favoriteChanged) {
                        Toast.makeText(context, String.format(removedFromFavoriteMessage, trackName), Toast.LENGTH_SHORT).show();
                    }
                    if (selectionListener != null) {
                        selectionListener.onSelectAll();
                    }
                }

            }
        }
    }

    /**
     * Implements PairingCounter so that TakeoverHelper.waitForPairing can see this task's
     * cancellation through isCancelled3 while it waits.
     */
    private class AddTrackToQueueTask extends TidalTask implements TakeoverHelper.PairingCounter {
        private final String trackId;
        private final String trackTitle;
        private String containerId;
        private String containerName;
        private String containerImageUrl;
        private String contentType;
        /**
         * Not set by the constructor; doInBackground fills it with the track fetched from the
         * service, and onPostExecute then writes the container details copied at construction onto
         * it.
         */
        private Track track;
        private final SkipDirection queuePosition;
        /**
         * hasSpeaker marks that a pairing must be undone by onPostExecute on failure;
         * doInBackground also sets it when pairing to the current zone fails.
         */
        private boolean hasSpeaker;
        private ZoneId speakerSession;

        public AddTrackToQueueTask(String trackId, Track track, SkipDirection queuePosition) {
            this.trackId = trackId;
            // Title and container details are copied from the caller's track because the track
            // that gets queued is the one fetched by id, and these values are written onto it
            // later.
            this.trackTitle = track.getTitle();
            this.containerId = track.getContainerId();
            this.containerName = track.getContainerName();
            this.containerImageUrl = track.getContainerImageUrl();
            this.contentType = track.getContentType();
            this.queuePosition = queuePosition;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pairing to a free zone starts here, before doInBackground; a null session from
            // pairToFreeZone is kept and makes doInBackground fail at once.
            DeviceGroup currentSpeaker = TidalUiManager.getInstance().getCurrentSpeaker();
            if (currentSpeaker != null) {
                hasSpeaker = true;
                speakerSession = TakeoverHelper.pairToFreeZone(currentSpeaker);
            }
        }

        @Override
        protected com.solrovia.playfi.sdk.tidal.TidalErrorCode doInBackground(Void... params) {
            // Three paths: a chosen speaker with no zone fails immediately; a chosen speaker waits
            // for that speaker's pairing; with no speaker, the app's current zone is used and the
            // task waits only when that zone is active.
            if (hasSpeaker && speakerSession == null) {
                return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
            }
            // The selected speaker has to be paired to the zone before the track can be queued
            if (hasSpeaker) {
                TidalUiManager tidalUiManager = TidalUiManager.getInstance();
                // The speaker is read again because the selection can change after onPreExecute;
                // if it is now null the task fails.
                DeviceGroup currentSpeaker = tidalUiManager.getCurrentSpeaker();
                List<DeviceGroup> currentSpeakers = tidalUiManager.getSpeakers();
                if (currentSpeaker != null) {
                    if (!TakeoverHelper.waitForPairing(speakerSession, currentSpeaker, currentSpeakers, this)) {
                        return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
                    }
                } else {
                    return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
                }
                // Clears the selected speaker once pairing succeeds, so a later add without a new
                // selection takes the current-zone path.
                tidalUiManager.setSpeaker(null, null);
            } else {
                speakerSession = AppSession.getInstance().getCurrentZone();
                if (PlayFiController.getInstance().isZoneActive(speakerSession)) {
                    // An inactive current zone skips the wait and goes straight to fetching the
                    // track.
                    if (!TakeoverHelper.waitForPairing(speakerSession, null, null, this)) {
                        // Setting hasSpeaker here makes onPostExecute unpair the current zone
                        // after this failure.
                        hasSpeaker = true;
                        return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
                    }
                }
            }

            com.solrovia.playfi.sdk.tidal.TidalErrorCode errorCode = TidalErrorCode.SUCCESS;
            try {
                // Fetches the full track by id; on a TidalException its error code becomes the
                // result and track stays null.
                track = tidalManager.getTrack(Integer.valueOf(trackId));
            } catch (com.solrovia.playfi.sdk.tidal.TidalException tidalException) {
                errorCode = tidalException.getErrorEnum();
            }
            return errorCode;
        }

        @Override
        public boolean isCancelled3() {
            // Bridges the task's own cancelled state to the PairingCounter interface.
            return isCancelled();
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            // Any failure with a session present unpairs it, including one that comes from
            // getTrack.
            if (hasSpeaker && errorCode != TidalErrorCode.SUCCESS) {
                if (speakerSession != null) {
                    TakeoverHelper.unpairZone(speakerSession);
                }
            }
            // The key is removed after any unpairing and before the success check, so failed adds
            // also leave pendingTasks.
            pendingTasks.remove(queueUpdateKey(trackId, queuePosition));
            if (errorCode == TidalErrorCode.SUCCESS) {
                if (track != null) {
                    track.setContainerId(containerId);
                    track.setContainerName(containerName);
                    track.setContainerImageUrl(containerImageUrl);
                    track.setContentTypeString(contentType);

                    // NEXT uses addToQueueNext and any other value, including null, uses
                    // addToQueue; both target the app's current zone read at this point, not
                    // speakerSession.
                    if (queuePosition == SkipDirection.NEXT) {
                        tidalManager.addToQueueNext(track, AppSession.getInstance().getCurrentZone());
                    } else {
                        tidalManager.addToQueue(track, AppSession.getInstance().getCurrentZone());
                    }

                    Context context = contextRef.get();
                    if (context != null) {
                        // The toast names the title copied at construction.
                        Toast.makeText(context, String.format(addedToQueueMessage, trackTitle), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private class RemoveTrackFromQueueTask extends TidalTask {
        private final WeakReference<OnSelectionListener> fragmentRef;
        /**
         * The broadcaster is held weakly; if it has been cleared by onPreExecute or onPostExecute,
         * the matching progress dialog broadcast is skipped.
         */
        private final WeakReference<LocalBroadcastManager> listenerRef;
        private final String trackId;
        private final int index;
        private final String trackName;
        private boolean removedFromQueue;

        public RemoveTrackFromQueueTask(String trackId, int index, String trackName,
                                        OnSelectionListener selectionListener,
                                        LocalBroadcastManager broadcaster) {
            this.fragmentRef = new WeakReference<OnSelectionListener>(selectionListener);
            this.listenerRef = new WeakReference<LocalBroadcastManager>(broadcaster);
            this.trackId = trackId;
            this.index = index;
            this.trackName = trackName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LocalBroadcastManager broadcaster = listenerRef.get();
            if (broadcaster != null) {
                Intent intent = new Intent();
                // The show action sent here is paired with the hide action that onPostExecute
                // sends for every result.
                intent.setAction("com.solrovia.playfi.tidal.show_progress_dialog");
                broadcaster.sendBroadcast(intent);
            }
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;
            // The index is the queue position passed by the caller; the outcome is carried only by
            // removedFromQueue, because the error code returned here is always SUCCESS.
            removedFromQueue = tidalManager.removeFromQueue(index);
            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            pendingTasks.remove(queueUpdateKey(trackId, null));

            LocalBroadcastManager broadcaster = listenerRef.get();
            if (errorCode == TidalErrorCode.SUCCESS) {
                Context context = contextRef.get();
                OnSelectionListener selectionListener = fragmentRef.get();
                // A false result is treated as reaching the end of the playlist: the user is told
                // so, and the now playing and queue screen is asked to close.
                if (removedFromQueue) {
                    if (context != null) {
                        Toast.makeText(context, String.format(removedFromQueueMessage, trackName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null) {
                        Toast.makeText(context, endOfPlaylistMessage, Toast.LENGTH_SHORT).show();
                    }
                    if (broadcaster != null) {
                        broadcaster.sendBroadcast(new Intent("com.solrovia.playfi.tidal.pop_now_playing_and_queue_fragment"));
                    }
                }

                // The selection is cleared after either outcome, if the listener is still
                // reachable.
                if (selectionListener != null) {
                    selectionListener.onClearSelection();
                }
            }

            // Sent outside the success check so that the progress dialog shown in onPreExecute is
            // dismissed whatever the result.
            if (broadcaster != null) {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.hide_progress_dialog");
                broadcaster.sendBroadcast(intent);
            }
        }
    }
}
