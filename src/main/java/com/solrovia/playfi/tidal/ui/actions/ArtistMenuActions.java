package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.tidal.ui.listeners.OnRetryListener;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class implementing actions triggered from item menus (ellipsis) in Tidal artist contents.
 */
public class ArtistMenuActions {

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
     * Strings for add to favorites and remove from favorites to be used in view menu item title and toasts.
     */
    private final String addFavoriteLabel, removeFavoriteLabel, addedToFavoriteMessage, removedFromFavoriteMessage;

    /**
     * Resolves all labels once, so later title comparisons and toasts do not need the weakly held
     * context.
     */
    public ArtistMenuActions(Context context) {
        contextRef = new WeakReference<>(context);
        Resources r = context.getResources();
        addFavoriteLabel = r.getString(R.string.Tidal_Add_To_Favorite);
        removeFavoriteLabel = r.getString(R.string.Tidal_Remove_From_Favorite);
        addedToFavoriteMessage = r.getString(R.string.Tidal_String_Added_To_Favorite);
        removedFromFavoriteMessage = r.getString(R.string.Tidal_String_Removed_From_Favorite);
    }

    /**
     * Returns key for Tidal favorite update tasks, which can modify favorite status.
     *
     * @param id Tidal ID of the related item
     * @return Task key
     */
    private String updateKey(String id) {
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
     * Cancels any ongoing favorite lookup and update tasks.
     */
    public void cancelAll() {
        for (FavoriteTaskBase task : favoriteTasks.values()) {
            task.cancel(true);
        }
        favoriteTasks.clear();
    }

    /**
     * Looks up Tidal favorite status of specified artist ID, and updates the title of the supplied menu item based on the lookup result.
     *
     * @param id       Tidal ID of the artist
     * @param menuItem menu item to update on the completion of the lookup task
     */
    public void lookupFavorite(String id, MenuItem menuItem) {
        ArtistFavoriteLookupTask artistFavoriteLookupTask = new ArtistFavoriteLookupTask(menuItem, id);
        // A second lookup for the same id replaces the entry and cancels the earlier task.
        FavoriteTaskBase previousTask = favoriteTasks.put(lookupKey(id), artistFavoriteLookupTask);
        if (previousTask != null) {
            previousTask.cancel(true);
        }
        artistFavoriteLookupTask.execute();
    }

    /**
     * Cancels any ongoing favorite lookup task corresponding to the specified ID.
     *
     * @param id Tidal ID of the artist to cancel favorite lookup on
     */
    public void cancelLookup(String id) {
        if (favoriteTasks.containsKey(lookupKey(id))) {
            FavoriteTaskBase task = favoriteTasks.get(lookupKey(id));
            if (task != null) {
                task.cancel(true);
            }
            favoriteTasks.remove(lookupKey(id));
        }
    }

    /**
     * Adds or removes the specified artist from user's Tidal favorites, depending on the title of the supplied menu item.
     *
     * @param id                   Tidal ID of the artist
     * @param displayName          string to display in Toasts, usually the artist name
     * @param menuItem             menu item clicked on by user, its title determines the action to take
     * @param listener             callback listener to inform about artist removal
     * @param directNavigationMode flag; when false, the My Music artists entry is reset
     */
    public void toggleArtistFavorite(String id, String displayName, MenuItem menuItem, OnRetryListener listener, boolean directNavigationMode) {
        boolean addAction;
        // The visible title decides the action, matched to the stored labels ignoring case. Any
        // other title makes the call do nothing.
        if (menuItem.getTitle().toString().equalsIgnoreCase(addFavoriteLabel)) {
            addAction = true;
        } else if (menuItem.getTitle().toString().equalsIgnoreCase(removeFavoriteLabel)) {
            addAction = false;
        } else {
            return;
        }

        ArtistFavoriteUpdateTask artistFavoriteUpdateTask = new ArtistFavoriteUpdateTask(id, addAction, displayName, listener);
        // Keyed by id alone, so a repeated toggle replaces the entry of a running update.
        favoriteTasks.put(updateKey(id), artistFavoriteUpdateTask);
        artistFavoriteUpdateTask.execute();

        if (!directNavigationMode) {
            // Drops the cached state of the My Music artists screen, so it is not restored as it
            // was before this change.
            TidalUiManager.getInstance().getSessionManager().add("MyMusicArtistsFragment", null);
        }
    }

    /**
     * Base class for all Tidal favorite asynchronous tasks.
     */
    private abstract class FavoriteTaskBase extends BackgroundTask<Void, Void, TidalErrorCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Task that looks up the favorite status of a Tidal artist.
     */
    private class ArtistFavoriteLookupTask extends FavoriteTaskBase {

        /**
         * Weak reference to the menu item of the clicked artist menu to update favorite info.
         */
        private final WeakReference<MenuItem> menuItemRef;

        /**
         * Tidal ID to check favorite status for.
         */
        private final String artistId;

        /**
         * Stores the result on success, defaults to false.
         */
        private boolean theFavoriteCheck = false;

        public ArtistFavoriteLookupTask(MenuItem menuItem, String artistId) {
            menuItemRef = new WeakReference<>(menuItem);
            this.artistId = artistId;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... voids) {
            TidalErrorCode responseCode = TidalErrorCode.SUCCESS;
            try {
                // A null or blank id yields INVALID_PARAMS instead of reaching Long.valueOf, so
                // the menu item is left unchanged. A non-numeric id still throws.
                if (artistId != null && artistId.trim().length() > 0) {
                    theFavoriteCheck = tidalApi.isFavoriteArtist(Long.valueOf(artistId));
                } else {
                    responseCode = TidalErrorCode.PLAYFI_TIDAL_INVALID_PARAMS;
                }
            } catch (TidalException theException) {
                responseCode = theException.getErrorEnum();
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode responseCode) {
            // The entry is removed whatever the outcome. On failure the title and enabled state
            // stay as they were.
            if (favoriteTasks.get(lookupKey(artistId)) == this) {
                favoriteTasks.remove(lookupKey(artistId));
            }
            if (responseCode == TidalErrorCode.SUCCESS) {
                MenuItem menuItem = menuItemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    menuItem.setTitle(theFavoriteCheck ? removeFavoriteLabel : addFavoriteLabel);
                }
            }
        }

    }

    /**
     * Task that adds a Tidal artist to or removes it from favorites.
     */
    private class ArtistFavoriteUpdateTask extends FavoriteTaskBase {

        /**
         * Weak reference to the callback to notify the parent fragment about artist removal.
         */
        private final WeakReference<OnRetryListener> callbackRef;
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

        public ArtistFavoriteUpdateTask(String id, boolean addAction, String displayName, OnRetryListener callback) {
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
                    // Unlike the lookup, this step has no blank-id check. Only TidalException is
                    // caught.
                    success = tidalApi.addFavoriteArtist(Long.valueOf(id));
                } else {
                    success = tidalApi.removeFavoriteArtist(Long.valueOf(id));
                }
            } catch (TidalException theException) {
                responseCode = theException.getErrorEnum();
            }
            return responseCode;
        }

        @Override
        protected void onPostExecute(TidalErrorCode responseCode) {
            // The entry is removed before the toast and callback, so a new update for this id can
            // be registered from them.
            favoriteTasks.remove(updateKey(id));
            if (responseCode == TidalErrorCode.SUCCESS) {
                Context context = contextRef.get();
                OnRetryListener callback = callbackRef.get();
                if (addAction) {
                    if (context != null && success) {
                        Toast.makeText(context, String.format(addedToFavoriteMessage, displayName), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && success) {
                        Toast.makeText(context, String.format(removedFromFavoriteMessage, displayName), Toast.LENGTH_SHORT).show();
                    }
                    // The retry callback fires on every SUCCESS removal, even when the API
                    // reported false and no toast was shown.
                    if (callback != null) {
                        callback.onRetry();
                    }
                }
            }
        }

    }
}
