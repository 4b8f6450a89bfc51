/*
 * Adds or removes QQ Music favorites in the background. updateFavorite maps the menu text it
 * receives onto add or remove, starts an UpdateFavoriteWorker, and records it in pendingUpdates
 * under a key built from the entry id. cancelAll cancels and forgets every recorded task. When a
 * worker finishes, it drops its own key, marks two favorite-dependent screens through
 * FavoriteTracker, shows a toast and sends the add_remove_from_favorites local broadcast. The
 * context is held weakly, so toasts and the broadcast are skipped once it has been collected.
 */
package com.solrovia.playfi.qqmusic.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.ui.FavoriteTracker;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.QqMusicException;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class to allow Favorite management for QQ Music Items.
 */
public class FavoriteManager {
    /**
     * The four strings here are loaded once in the constructor. The first two are compared with
     * incoming text; the last two are format strings filled with the item name.
     */
    private final String addToFavoriteText;
    private final String removeFromFavoriteText;
    private final String addedToFavoriteText;
    private final String removedFromFavoriteText;
    /**
     * Held weakly so pending tasks do not keep the context alive; every use checks it for null.
     */
    private final WeakReference<Context> contextRef;
    private LibraryManager qqMusicManager;
    /**
     * Insertion-ordered map from task key to the latest task started for that entry.
     */
    private Map<String, FavoriteUpdateTask> pendingUpdates = new LinkedHashMap<>();

    public FavoriteManager(Context context) {
        qqMusicManager = LibraryManager.getInstance();
        contextRef = new WeakReference<>(context);
        Resources resources = context.getResources();
        addToFavoriteText = resources.getString(R.string.QQMusic_Add_To_Favorite);
        removeFromFavoriteText = resources.getString((R.string.QQMusic_Remove_From_Favorite));
        addedToFavoriteText = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteText = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
    }

    public void cancelAll() {
        // This local name hides the field; values() is a live view of the map.
        Collection<FavoriteUpdateTask> pendingUpdates = this.pendingUpdates.values();
        if (pendingUpdates != null) {
            for (FavoriteUpdateTask update : pendingUpdates) {
                update.cancel(true);
            }
        }

        // Clearing the values view removes every entry from the underlying map.
        pendingUpdates.clear();
    }

    public void updateFavorite(String entryID, String title, String favoriteText) {

        boolean favorite = false;
        // The comparison ignores case; text that matches neither string returns without starting a
        // task.
        if (favoriteText.equalsIgnoreCase(addToFavoriteText)) {
            favorite = true;
        } else if (favoriteText.equalsIgnoreCase(removeFromFavoriteText)) {
            favorite = false;
        } else {
            return;
        }

            FavoriteUpdateTask updateFavorite = new UpdateFavoriteWorker(entryID, favorite, title);
            // A second update for the same entry replaces the earlier map entry without cancelling
            // that task. The earlier task keeps running but is no longer tracked, so cancelAll
            // does not reach it.
            pendingUpdates.put(buildTaskKey(entryID), updateFavorite);
            updateFavorite.execute();
    }

    private String buildTaskKey(String entryId) {
        // For entry "123" the key is "qqMusicFavoriteUpdate-123".
        return "qqMusicFavoriteUpdate" + "-" + entryId;
    }

    /**
     * Shared base for favorite tasks; each one reports a QqMusicErrorCode and runs with the
     * priority value returned below.
     */
    private abstract class FavoriteUpdateTask extends BackgroundTask<Void, Void, QqMusicErrorCode> {

        @Override
        protected int getPriority() {
            return 4;
        }
    }

    private class UpdateFavoriteWorker extends FavoriteUpdateTask {
        private final String itemId;
        private final boolean favorite;
        private final String itemName;
        /**
         * Set only by the background call. It stays false when an add finds the item already
         * loaded, so no toast is shown in that case, though the success broadcast is still sent.
         */
        private boolean wasChanged;

        public UpdateFavoriteWorker(String itemId, boolean favorite, String itemName) {
            super();
            this.itemId = itemId;
            this.favorite = favorite;
            this.itemName = itemName;
        }

        @Override
        protected QqMusicErrorCode doInBackground(Void... p) {
            // Starts as SUCCESS, so an add skipped because isLoaded is already true still counts
            // as a success.
            QqMusicErrorCode error = QqMusicErrorCode.SUCCESS;
            try {
                if (favorite) {
                    if(!qqMusicManager.isLoaded(itemId))
                    {
                        wasChanged = qqMusicManager.selectByName(itemId);
                    }
                } else {
                    wasChanged = qqMusicManager.removeEntry(itemId);
                }
            } catch (QqMusicException e) {
                // Any QqMusicException becomes its error code, which selects the failure toast in
                // onPostExecute.
                error = e.getErrorCode();
            }
            return error;
        }

        @Override
        protected void onPostExecute(QqMusicErrorCode result) {
            // This task's key is removed before any reporting, on success and on failure alike,
            // unless a later task for the same entry now holds it.
            String taskKey = buildTaskKey(itemId);
            // An identity check, so a newer task stored under the same key is left in place.
            if (pendingUpdates.get(taskKey) == this) {
                pendingUpdates.remove(taskKey);
            }

            Context context = contextRef.get();
            if (result == QqMusicErrorCode.SUCCESS) {
                // Favorites were successfully updated.

                FavoriteTracker.getInstance().add("MyMusicFragment", null);
                // Both MyMusicFragment and MyMusicTracksFragment are recorded with FavoriteTracker
                // on every success, whether or not anything changed.
                FavoriteTracker.getInstance().add("MyMusicTracksFragment", null);

                if (favorite) {
                    if (context != null && wasChanged) {
                        Toast.makeText(context, String.format(addedToFavoriteText, itemName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && wasChanged) {
                        Toast.makeText(context, String.format(removedFromFavoriteText, itemName), Toast.LENGTH_SHORT).show();
                    }
                }

                // The broadcast goes out on every success with a live context, even when
                // wasChanged is false.
                if (context != null) {
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.qqmusic.add_remove_from_favorites");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(i);
                }
            } else {
                // QQ Music was unable to update the favorite.
                if (context != null) {
                    if (favorite) {
                        // Failure toasts do not depend on wasChanged; the message is chosen by the
                        // worker's favorite flag.
                        Toast.makeText(context, String.format(context.getString(R.string.QQMusic_Add_To_Favorites_Failed_Message), itemName), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, String.format(context.getString(R.string.QQMusic_Remove_From_Favorites_Failed_Message), itemName), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
