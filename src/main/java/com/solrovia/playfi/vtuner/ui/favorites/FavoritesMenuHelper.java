/*
 * Toggles a vTuner station or podcast in or out of the favorites on a background task, while the
 * menu item that started it shows a progress view. The helper and each task share one map of
 * pending tasks keyed by item id. startFavoriteUpdate adds an entry before executing the task, the
 * task removes its own entry when it finishes, and cancelAll cancels whatever is still listed. On
 * success the task re-enables the menu item and sends a local broadcast naming the item and
 * whether it was removed.
 */
package com.solrovia.playfi.vtuner.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.vtuner.VTunerErrorCode;
import com.solrovia.playfi.sdk.vtuner.VTunerFacade;
import com.solrovia.playfi.sdk.vtuner.VtunerException;
import com.solrovia.playfi.sdk.vtuner.Podcast2;
import com.solrovia.playfi.sdk.vtuner.VtunerStation;
import com.solrovia.playfi.vtuner.ui.VtunerManager;
import com.solrovia.playfi.widget.ActionViewLayoutHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * FavoritesMenuHelper provides ActionViewLayoutHelper capabilities to the add and remove requests for VTuner Favorites.
 */

public class FavoritesMenuHelper extends ActionViewLayoutHelper {

    /**
     * Pending tasks keyed by getUpdateKey; insertion order is kept, so cancelAll walks them in the
     * order they were started.
     */
    private final Map<String, FavoriteUpdateTaskBase> favoriteTasks = new LinkedHashMap<>();
    private final VTunerFacade vtuner = VTunerFacade.getInstance();
    private final LocalBroadcastManager broadcastManager;

    public FavoritesMenuHelper(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Update favorite.
     *
     * @param item the item
     * @param target the target
     * @param context the context
     */
    public void startFavoriteUpdate(MenuItem item, Object target, Context context) {
        final FavoriteUpdateTaskBase task = new FavoriteUpdateTask(broadcastManager, vtuner, favoriteTasks, item, target);
        // A null item is allowed; the update then runs without any progress feedback.
        if(item!=null){
            setActionViewLayout(item, context, R.layout.actionbar_progress);
            item.setEnabled(false);
        }
        // Only stations and podcasts are tracked; a second request for the same id replaces the
        // earlier entry in the map.
        if (target instanceof Podcast2) {
            favoriteTasks.put(getUpdateKey(((Podcast2) target).getId()), task);
        } else if (target instanceof VtunerStation) {
            favoriteTasks.put(getUpdateKey(((VtunerStation) target).getId()), task);
        }
        task.execute();
    }

    /**
     * Cancel all.
     */
    public void cancelAll() {
        for (FavoriteUpdateTaskBase task : favoriteTasks.values()) {
            task.cancel(true);
        }
        // Clearing after cancelling means a later removal by a finishing task finds nothing to
        // remove.
        favoriteTasks.clear();
    }

    private static class FavoriteUpdateTask extends FavoriteUpdateTaskBase {
        /**
         * Weak so a running task does not keep the menu item alive; it may be null by the time the
         * task finishes.
         */
        private final WeakReference<MenuItem> menuItemRef;
        private LocalBroadcastManager broadcastManager;
        private Map<String, FavoriteUpdateTaskBase> tasks;
        private VTunerFacade vtunerController;
        /**
         * Filled in doInBackground from the target, then read in onPostExecute to build the map
         * key and the broadcast; for a podcast it holds the podcast id.
         */
        private String stationId;
        private String stationName;
        private final Object target;
        /**
         * True only when the item was a favorite and was removed; false means it was added, or
         * that nothing ran.
         */
        private boolean wasRemoved;

        public FavoriteUpdateTask(LocalBroadcastManager broadcastManager, VTunerFacade facade, Map<String, FavoriteUpdateTaskBase> tasks, MenuItem item, Object target) {
            super();
            this.menuItemRef = new WeakReference<>(item);
            this.target = target;
            this.vtunerController = facade;
            this.tasks = tasks;
            this.broadcastManager = broadcastManager;
        }

        @Override
        protected VTunerErrorCode doInBackground(Void... params) {
            // Starts as SUCCESS, so a null target, or one that is neither a station nor a podcast,
            // makes no call and still reports success.
            VTunerErrorCode error = VTunerErrorCode.SUCCESS;
            try {
                // Execute the call depending on the target - station or podcast
                if (target != null) {
                    if (target instanceof VtunerStation) {
                        VtunerStation station = (VtunerStation) target;
                        this.stationId = station.getId();
                        this.stationName = station.getName();
                        // Remove station from favorites since it is currently favorite
                        if (vtunerController.isStationFavorite(station)) {
                            vtunerController.removeFavoriteStation(station);
                            wasRemoved = true;
                        } else {
                            vtunerController.addFavoriteStation(station);
                        }
                    } else if (target instanceof Podcast2) {
                        Podcast2 podcast = (Podcast2) target;
                        this.stationName = podcast.getName();
                        this.stationId = podcast.getId();
                        // Remove podcast from favorites since it is currently favorite
                        if (vtunerController.isPodcastFavorite(podcast)) {
                            vtunerController.removeFavoritePodcast(podcast);
                            wasRemoved = true;
                        } else {
                            vtunerController.addFavoritePodcast(podcast);
                        }
                    }
                }
            } catch (VtunerException e) {
                // Exceptions indicate a failure
                error = e.getErrorCode();
            }
            return error;
        }

        @Override
        protected void onPostExecute(VTunerErrorCode errorCode) {
            super.onPostExecute(errorCode);
            // No longer a pending task
            tasks.remove(getUpdateKey(stationId));
            // Only a successful update restores the menu item and broadcasts; on an error code the
            // pending entry is still removed above.
            if (errorCode == VTunerErrorCode.SUCCESS) {
                VtunerManager.getInstance().getLibrary().addItem("CommonListFragment");
                final MenuItem item = menuItemRef.get();
                if (item != null) {
                    item.setEnabled(true);
                    // Clearing the action view drops the progress layout set in
                    // startFavoriteUpdate.
                    MenuItemCompat.setActionView(item, (View) null);
                }
                // Broadcast success
                Intent intent = new Intent("com.solrovia.playfi.vtuner.favorite_task_success");
                intent.putExtra("com.solrovia.playfi.vtuner.extras.name", stationName);
                intent.putExtra("com.solrovia.playfi.vtuner.extras.is_removed_from_favorite", wasRemoved);
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    /**
     * Generate the key to uniquely identify the favorite item
     * @param stationId the station ID
     * @return the favorite item's key
     */
    private static String getUpdateKey(String stationId) {
        // Stations and podcasts share this key space; for example id s42 gives
        // vTunerFavoriteUpdate-s42, and a null id gives vTunerFavoriteUpdate-null.
        return "vTunerFavoriteUpdate-" + stationId;
    }

    ////////////////////
    // Internal Classes
    ////////////////////

    private static abstract class FavoriteUpdateTaskBase extends BackgroundTask<Void, Void, VTunerErrorCode> {
        @Override
        protected int getPriority() {
            // Every favorite update task reports this same fixed priority to BackgroundTask.
            return 4;
        }
    }

}
