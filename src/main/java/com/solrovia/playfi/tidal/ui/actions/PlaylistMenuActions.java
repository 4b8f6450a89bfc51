/*
 * Carries out the Tidal playlist context-menu actions. Rename, delete and add-to-playlist requests
 * go out as local broadcasts for dialog screens to pick up. Favorite lookup, favorite toggling and
 * queueing run as background tasks. Each task is put in the shared tasks map under a key built
 * from the playlist id, and removes itself when it finishes; cancelAll and cancelTask reach
 * running tasks through that map. Toggling reads the add-or-remove choice back from the menu title
 * that the lookup task set. Queueing pairs or checks a zone, loads every page of tracks, tags them
 * with the playlist and then plays them next or appends them.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.player.ContentType2;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.sdk.tidal.SortOrder;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.Track;
import com.solrovia.playfi.sdk.tidal.TrackResultSet;
import com.solrovia.playfi.sdk.tidal.TrackSortField;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.speaker.util.TakeoverHelper;
import com.solrovia.playfi.tidal.ui.SkipDirection;
import com.solrovia.playfi.tidal.ui.TidalContentType;
import com.solrovia.playfi.tidal.ui.TidalTracksScope;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnFavoriteChangedListener;
import com.solrovia.playfi.widget.BackgroundTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaylistMenuActions {

    /**
     * Running tasks keyed by action and playlist id; insertion order means cancelAll cancels in
     * start order. Starting a task whose key is already present replaces the older entry with put,
     * without cancelling it.
     */
    private final Map<String, MenuTask> tasks = new LinkedHashMap<>();
    private final TidalManager tidalManager = TidalManager.getInstance();

    /**
     * Held weakly so this object does not keep the context alive; once it is collected, task
     * results that would show a toast skip it.
     */
    private final WeakReference<Context> contextRef;
    /**
     * All texts are resolved once here. The two favorite action labels double as state markers:
     * toggleFavorite compares the menu title against them.
     */
    private final String addToFavoriteText;
    private final String removeFromFavoriteText;
    private final String addedToFavoriteText;
    private final String removedFromFavoriteText;
    private final String addedToQueueText;
    private final String cannotFindPlaylistText;

    /**
     * The context must be non-null, since its resources are read right away.
     */
    public PlaylistMenuActions(Context context) {
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        addToFavoriteText = resources.getString(R.string.Tidal_Add_To_Favorite);
        removeFromFavoriteText = resources.getString(R.string.Tidal_Remove_From_Favorite);
        addedToFavoriteText = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteText =
                resources.getString(R.string.Tidal_String_Removed_From_Favorite);
        addedToQueueText = resources.getString(R.string.Tidal_String_Added_To_Queue);
        cannotFindPlaylistText = resources.getString(R.string.Tidal_Cannot_Find_Playlist);
    }

    private String playlistDialogAction() {
        return "com.solrovia.playfi.tidal.my_music_playlist_task_dialog_fragment";
    }

    /**
     * Update and lookup keys use different prefixes, so both tasks can be registered for the same
     * playlist at once, e.g. "tidalFavoriteUpdate-abc" and "tidalFavoriteLookup-abc".
     */
    private String favoriteUpdateKey(String playlistId) {
        return "tidalFavoriteUpdate-" + playlistId;
    }

    private String favoriteLookupKey(String playlistId) {
        return "tidalFavoriteLookup-" + playlistId;
    }

    /**
     * Requests cancellation of every registered task, then empties the map.
     */
    public void cancelAll() {
        for (MenuTask task : tasks.values()) {
            task.cancel(true);
        }
        tasks.clear();
    }

    /**
     * Only the favorite lookup for this playlist is cancelled and unregistered; update and queue
     * tasks keep running.
     */
    public void cancelTask(String playlistId) {
        if (tasks.containsKey(favoriteLookupKey(playlistId))) {
            MenuTask task = tasks.get(favoriteLookupKey(playlistId));
            if (task != null) {
                task.cancel(true);
            }
            tasks.remove(favoriteLookupKey(playlistId));
        }
    }

    /**
     * The is_album extra carries an int, the ordinal of TidalContentType.PLAYLIST, not a boolean.
     */
    public void showAddToPlaylistDialog(String id, String title, LocalBroadcastManager broadcastManager) {

        Intent mAddToPlaylistIntent = new Intent();
        mAddToPlaylistIntent.putExtra("com.solrovia.playfi.tidal.extra.track_id", id);
        mAddToPlaylistIntent.putExtra("com.solrovia.playfi.tidal.extra.track_name", title);
        mAddToPlaylistIntent.putExtra(
                "com.solrovia.playfi.tidal.extra.is_album",
                TidalContentType.PLAYLIST.ordinal()
        );
        mAddToPlaylistIntent.setAction(
                "com.solrovia.playfi.tidal.my_music_add_to_playlist_dialog_fragment");
        broadcastManager.sendBroadcast(mAddToPlaylistIntent);

    }

    /**
     * Task type 0 marks a rename request. The title extra is the resolved string, not a resource
     * id.
     */
    public void openRenameDialog(Context context, String playlistId, String playlistTitle,
                                 String playlistETag) {
        LocalBroadcastManager favoriteBroadcastManager =
                LocalBroadcastManager.getInstance(context);

        Intent intent = new Intent();
        intent.setAction(playlistDialogAction());
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_type", 0);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_title",
                context.getResources().getString(R.string.Tidal_PlaylistNameTitle));
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistTitle);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag", playlistETag);

        favoriteBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Task type 1 marks a delete request. Unlike rename, the title extra is the resource id as an
     * int, so the receiver must resolve it.
     */
    public void openDeleteDialog(Context context, String playlistId, String playlistTitle, String playlistETag) {
        LocalBroadcastManager favoriteBroadcastManager =
                LocalBroadcastManager.getInstance(context);

        Intent intent = new Intent();
        intent.setAction(playlistDialogAction());
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_type", 1);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_task_title",
                R.string.Tidal_DeleteAlertTitle);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_uuid", playlistId);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_name", playlistTitle);
        intent.putExtra("com.solrovia.playfi.tidal.extra.playlist_e_tag", playlistETag);

        favoriteBroadcastManager.sendBroadcast(intent);
    }

    /**
     * On success the lookup enables the menu item and retitles it to the action that would change
     * the current favorite state.
     */
    public void startFavoriteLookup(String id, MenuItem menuItem) {
        MenuTask task = new LookupFavoriteTask(menuItem, id);
        tasks.put(favoriteLookupKey(id), task);
        task.execute();
    }

    /**
     * Add or remove is chosen from the menu title, ignoring case. A title matching the remove
     * label removes. A title matching neither label, such as before a lookup has set it, returns
     * without starting anything.
     */
    public void toggleFavorite(String playlistId, String playlistTitle, MenuItem menuItem,
                               OnFavoriteChangedListener listener, boolean forceRefresh) {

        boolean performAdd;
        String menuText = menuItem.getTitle().toString();

        if (menuText.equalsIgnoreCase(addToFavoriteText)) {
            performAdd = true;
        } else if (menuText.equalsIgnoreCase(removeFromFavoriteText)) {
            performAdd = false;
        } else {
            return;
        }

        MenuTask task =
                new UpdateFavoriteTask(playlistId, performAdd, playlistTitle, listener);
        tasks.put(favoriteUpdateKey(playlistId), task);
        task.execute();

        // The FAVORITES scope is recorded with the session manager as soon as the task starts, not
        // when it completes.
        if (!forceRefresh) {
            TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.FAVORITES.toString());
        }

    }

    /**
     * The task is keyed by playlist and direction, so queueing the same playlist in both
     * directions tracks two separate tasks.
     */
    public void queueTracks(String playlistId, String playlistTitle, String imageUrl,
                            SkipDirection skipDirection, LocalBroadcastManager broadcastManager) {
        MenuTask task =
                new QueueTracksTask(playlistId, playlistTitle, imageUrl, skipDirection, broadcastManager);
        tasks.put(queueKey(playlistId, skipDirection), task);
        task.execute();
    }

    private String queueKey(String playlistId, SkipDirection skipDirection) {
        // The key is the id followed by the direction's string form, with no separator.
        return "tidalQueueUpdate-" + playlistId + skipDirection;
    }

    /**
     * Only forwards to the listener, which must be non-null.
     */
    public void notifyPlaylistSelected(String uuid, String playlistName, String eTag, OnFavoriteChangedListener listener) {
        listener.onItemSelected(uuid, playlistName, eTag);
    }

    /**
     * Common base for the three task kinds: each reports a TidalErrorCode, and all share one
     * scheduling priority value.
     */
    private abstract class MenuTask extends BackgroundTask<Void, Void, TidalErrorCode> {

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class LookupFavoriteTask extends PlaylistMenuActions.MenuTask {

        private final WeakReference<MenuItem> menuItemRef;
        private final String playlistId;
        /**
         * Set on the background thread and read in onPostExecute; it stays false when the lookup
         * fails.
         */
        private boolean isFavorite;

        public LookupFavoriteTask(MenuItem menuItem, String playlistId) {
            this.menuItemRef = new WeakReference<>(menuItem);
            this.playlistId = playlistId;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;

            try {
                // A null or whitespace-only id gives INVALID_PARAMS without calling the service.
                if (playlistId != null && playlistId.trim().length() > 0) {
                    isFavorite = tidalManager.isPlaylistFavorite(playlistId);
                } else {
                    errorCode = TidalErrorCode.PLAYFI_TIDAL_INVALID_PARAMS;
                }
            } catch (TidalException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            // The task unregisters itself only if it is still the map entry, so a newer lookup for
            // the same id stays registered.
            if (tasks.get(favoriteLookupKey(playlistId)) == this) {
                tasks.remove(favoriteLookupKey(playlistId));
            }

            // On any error the menu item is left as it was, neither enabled nor retitled.
            if (errorCode == TidalErrorCode.SUCCESS) {
                MenuItem menuItem = menuItemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    menuItem.setTitle(
                            isFavorite ? removeFromFavoriteText : addToFavoriteText);
                }
            }
        }
    }

    private class UpdateFavoriteTask extends MenuTask {

        private final WeakReference<OnFavoriteChangedListener> viewRef;
        private final String playlistId;
        private final boolean isAddMode;
        private final String playlistTitle;

        /**
         * The service's own boolean result; a SUCCESS code paired with false shows no toast.
         */
        private boolean updateSucceeded;

        public UpdateFavoriteTask(String playlistId, boolean isAddMode, String playlistTitle, OnFavoriteChangedListener favoriteChangedListener) {
            this.viewRef = new WeakReference<>(favoriteChangedListener);
            this.playlistId = playlistId;
            this.isAddMode = isAddMode;
            this.playlistTitle = playlistTitle;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... voids) {
            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;

            try {

                if (isAddMode) {
                    updateSucceeded = tidalManager.addPlaylistToFavorites(playlistId);
                } else {
                    updateSucceeded = tidalManager.removePlaylistFromFavorites(playlistId);
                }
            } catch (TidalException e) {
                errorCode = e.getErrorEnum();
            }

            return errorCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            // Unlike the lookup, this removes the update key without checking that the entry is
            // this task.
            tasks.remove(favoriteUpdateKey(playlistId));

            if (errorCode == TidalErrorCode.SUCCESS) {
                Context context = contextRef.get();
                OnFavoriteChangedListener onFavoriteChangedListener = this.viewRef.get();
                // The listener is told only after a removal; a successful add only shows a toast.
                if (isAddMode) {
                    if (context != null && updateSucceeded) {
                        // The label is a format string; the playlist title fills its placeholder.
                        Toast.makeText(context, String.format(addedToFavoriteText, playlistTitle),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && updateSucceeded) {
                        Toast.makeText(context, String.format(removedFromFavoriteText,
                                playlistTitle), Toast.LENGTH_SHORT).show();
                    }
                    if (onFavoriteChangedListener != null) {
                        onFavoriteChangedListener.onFavoriteChanged();
                    }
                }
            }
        }
    }

    /**
     * Implements PairingCounter so TakeoverHelper.waitForPairing can poll this task's cancellation
     * while it waits.
     */
    private class QueueTracksTask extends MenuTask implements TakeoverHelper.PairingCounter {

        private final LocalBroadcastManager broadcastManager;
        private final SkipDirection queueMode;
        private final String playlistId;
        private final String playlistName;
        private final String coverUrl;
        /**
         * Holds the current zone when no speaker was selected; usesSpeaker tells that case apart
         * from a paired one.
         */
        private ZoneId speakerSession;
        /**
         * True when a zone was paired for this task, or one failed to pair, so onPostExecute knows
         * to unpair it on failure.
         */
        private boolean usesSpeaker;
        /**
         * Accumulates the tracks across every page loaded so far.
         */
        private TrackResultSet resultSet;

        public QueueTracksTask(String playlistId, String playlistName, String coverUrl,
                               SkipDirection queueMode, LocalBroadcastManager broadcastManager) {
            this.playlistId = playlistId;
            this.playlistName = playlistName;
            this.coverUrl = coverUrl;
            this.queueMode = queueMode;
            this.broadcastManager = broadcastManager;
        }

        /**
         * Runs before the background work. If a speaker is selected, it is paired to a free zone
         * here, and a null zone is handled in doInBackground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DeviceGroup currentSpeaker = TidalUiManager.getInstance().getCurrentSpeaker();
            if (currentSpeaker != null) {
                usesSpeaker = true;
                speakerSession = TakeoverHelper.pairToFreeZone(currentSpeaker);
            }
        }

        @Override
        protected TidalErrorCode doInBackground(Void... voids) {

            // Pairing produced no zone, so the task fails early; onPostExecute then skips
            // unpairing because the zone is null.
            if (usesSpeaker && speakerSession == null) {
                return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
            }

            if (usesSpeaker) {
                TidalUiManager uiManager = TidalUiManager.getInstance();
                DeviceGroup currentSpeaker = uiManager.getCurrentSpeaker();
                List<DeviceGroup> speakers = uiManager.getSpeakers();
                boolean sessionZoneIsInSpeakers = false;
                if (currentSpeaker != null) {
                    // Blocks until the paired zone appears among the known speakers, or until
                    // waitForPairing gives up, possibly through this task's isCancelled3.
                    sessionZoneIsInSpeakers = TakeoverHelper.waitForPairing(
                            speakerSession, currentSpeaker, speakers, this
                    );
                }

                if (!sessionZoneIsInSpeakers) {
                    return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
                }

                // Once pairing is confirmed, the selected speaker is cleared.
                uiManager.setSpeaker(null, null);

            } else {
                // With no speaker selected, the current zone is used, and it is waited on only if
                // it is active. An inactive zone goes straight to loading tracks.
                speakerSession = AppSession.getInstance().getCurrentZone();
                PlayFiController fiController = PlayFiController.getInstance();
                if (fiController.isZoneActive(speakerSession)) {
                    boolean sessionZoneIsInSpeakers =
                            TakeoverHelper.waitForPairing(speakerSession, null, null, this);
                    if (!sessionZoneIsInSpeakers) {
                        // Marking this flag makes onPostExecute unpair the current zone after the
                        // failure.
                        usesSpeaker = true;
                        return TidalErrorCode.PLAYFI_TIDAL_OPERATION_FAILED;
                    }
                }
            }

            TidalErrorCode errorCode = TidalErrorCode.SUCCESS;
            // Counts the tracks loaded so far, and doubles as the offset of the next page request.
            int length = 0;
            // Fetch the playlist in pages of 50 until every track has been loaded or a page adds none
            do {
                try {
                    TrackResultSet tempResultSet =
                            tidalManager.getPlaylistTracks(playlistId, SortOrder.ASC, TrackSortField.INDEX, length, 50);
                    if (tempResultSet != null) {
                        // Pages are appended in order, and the total comes from the newest page.
                        // Example: a total of 120 loads as 50, then 100, then 120 tracks, and the
                        // loop ends once the count equals the total.
                        if (resultSet != null) {
                            TrackResultSet aggregateResultSet = new TrackResultSet();
                            aggregateResultSet.setTotalNumberOfItems(
                                    tempResultSet.getTotalNumberOfItems());
                            aggregateResultSet.setOffset(tempResultSet.getOffset());
                            aggregateResultSet.setTracks(
                                    (Track[]) ArrayUtils.addAll(resultSet.getTracks(), tempResultSet.getTracks()));
                            resultSet = aggregateResultSet;
                        } else {
                            resultSet = tempResultSet;
                        }
                    }
                    // A null first page ends the loop with SUCCESS; onPostExecute then queues
                    // nothing, because resultSet is null.
                    if (resultSet == null) {
                        break;
                    }
                    Track[] tracks = resultSet.getTracks();
                    int previousLength = length;
                    length = tracks != null ? tracks.length : 0;
                    // A page that adds no tracks stops the loop, so a total that is never reached
                    // cannot make it loop forever.
                    if (length == previousLength) {
                        break;
                    }
                } catch (TidalException e) {
                    errorCode = e.getErrorEnum();
                    break;
                }
            } while (length != resultSet.getTotalNumberOfItems());
            return errorCode;
        }

        /**
         * Exposes this task's cancellation state to TakeoverHelper during pairing waits.
         */
        @Override
        public boolean isCancelled3() {
            return isCancelled();
        }

        @Override
        protected void onPostExecute(TidalErrorCode errorCode) {
            // On failure, any zone paired or waited on for this task is released; on success it
            // stays in use.
            if (usesSpeaker && errorCode != TidalErrorCode.SUCCESS &&
                    speakerSession != null) {
                TakeoverHelper.unpairZone(speakerSession);
            }

            // Removed without checking identity, like the update task.
            tasks.remove(queueKey(playlistId, queueMode));

            if (errorCode == TidalErrorCode.SUCCESS) {

                TrackResultSet resultSet = this.resultSet;
                if (resultSet != null) {
                    Track[] tracks = resultSet.getTracks();
                    if (tracks != null) {
                        String finalCoverUrl = coverUrl;
                        // When StringUtils.isBlank holds for the given URL and there is at least one track, the
                        // first track's album cover, at large size, is used instead.
                        if (StringUtils.isBlank(finalCoverUrl) && tracks.length > 0) {
                            finalCoverUrl =
                                    ImageUrlBuilder.buildImageUrl(String.valueOf(tracks[0].getCover()),
                                            ImageUrlBuilder.ImageType.TYPE_ALBUM,
                                            ImageUrlBuilder.ImageSize.SIZE_LARGE);
                        }
                        // Every track is tagged with this playlist as its container, including the
                        // cover chosen above and the playlist content type.
                        for (Track track : tracks) {
                            track.setContainerId(playlistId);
                            track.setContainerName(playlistName);
                            track.setContainerImageUrl(finalCoverUrl);
                            track.setContentTypeString(ContentType2.PLAYLIST.getValue());
                        }

                        // NEXT plays the tracks next in the current zone; any other direction
                        // appends them to the queue.
                        if (queueMode == SkipDirection.NEXT) {
                            tidalManager.playTracksNext(
                                    new ArrayList<>(Arrays.asList(tracks)),
                                    AppSession.getInstance().getCurrentZone()
                            );
                        } else {
                            tidalManager.addTracksToQueue(new ArrayList<>(Arrays.asList(tracks)));
                        }

                        Context context = contextRef.get();
                        if (context != null) {
                            Toast.makeText(context, String.format(addedToQueueText, playlistName),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (errorCode == TidalErrorCode.PLAYFI_TIDAL_ENTITY_NOT_FOUND) {
                TidalUiManager.getInstance().getSessionManager().add("MyMusicPlaylistsFragment", TidalTracksScope.OWN.toString());

                Context context = contextRef.get();
                if (context != null) {
                    Toast.makeText(context, cannotFindPlaylistText, Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.tidal.playlist_not_found");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

}
