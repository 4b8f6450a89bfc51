/*
 * Shows whether a menu item is a favorite and lets the user flip that state, doing the lookup and
 * the add or remove work in background tasks. checkFavorite and updateFavorite each replace the
 * item's action view with a progress layout, disable the item and track the new task in
 * pendingTasks under a lookup or update key built from the item id. When a task finishes,
 * onPostExecute removes its own entry, clears the action view and re-enables the item. The item's
 * title also serves as its state: updateFavorite reads it to choose add or remove, and the tasks
 * rewrite it on success. cancelAll cancels and forgets every tracked task.
 */
package com.solrovia.playfi.tidal.ui.actions;

import android.content.Context;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.TidalErrorCode;
import com.solrovia.playfi.sdk.tidal.TidalException;
import com.solrovia.playfi.sdk.tidal.TidalManager;
import com.solrovia.playfi.tidal.ui.TidalUiManager;
import com.solrovia.playfi.widget.ActionViewLayoutHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Menu item which can be toggled as a favorite or not by the user via an update favorite task.
 * The item displays a progress view while a task is running. A lookup task determines whether
 * the item is currently a favorite.
 *
 * @see BackgroundTask
 */
public class FavoriteToggler extends ActionViewLayoutHelper {

    /**
     * Holds the context only weakly and resolves the four strings once, so the title comparisons
     * in updateFavorite and the titles the tasks set use identical texts.
     */
    public FavoriteToggler(Context context) {
        Resources resources = context.getResources();
        contextRef = new WeakReference<Context>(context);
        addToFavoritesText = resources.getString(R.string.Add_To_Favorites);
        removeFromFavoritesText = resources.getString(R.string.Remove_From_Favorites);
        addedToast = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        removedToast = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
    }

    /**
     * Cancels every task still in the map, whether lookup or update, then empties the map.
     */
    public void cancelAll() {
        for (FavoriteTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Starting a second lookup for the same id replaces the first in the map and cancels it, so at
     * most one lookup per item is tracked.
     */
    public void checkFavorite(String itemId, MenuItem item, FavoriteType type, Context context) {
        setActionViewLayout(item, context, R.layout.actionbar_progress);
        item.setEnabled(false);
        FavoriteTask task = new LookupFavoriteTask(item, itemId, type);
        // For item id 123 the key is "tidalFavoriteLookup-123", distinct from
        // "tidalFavoriteUpdate-123", so a lookup and an update for one item are tracked side by
        // side; put returns the replaced task, if any.
        FavoriteTask previous = pendingTasks.put(getFavoriteLookupKey(itemId), task);
        if (previous != null) {
            previous.cancel(true);
        }
        task.execute(new Void[0]);
    }

    /**
     * The direction comes from the current title, compared ignoring case: the add text means add,
     * the remove text means remove, and any other title returns before the progress view or task
     * is set up.
     */
    public void updateFavorite(String itemId, MenuItem item, FavoriteType type, String name, Context context) {
        boolean add;
        String title = item.getTitle().toString();
        if (title.equalsIgnoreCase(addToFavoritesText)) {
            add = true;
        } else if (title.equalsIgnoreCase(removeFromFavoritesText)) {
            add = false;
        } else {
            return;
        }
        setActionViewLayout(item, context, R.layout.actionbar_progress);
        item.setEnabled(false);
        FavoriteTask task = new UpdateFavoriteTask(item, itemId, add, name, type);
        // Stored under the update key, for example "tidalFavoriteUpdate-123" for id 123.
        pendingTasks.put(getFavoriteUpdateKey(itemId), task);
        task.execute(new Void[0]);
        // Right after the task is started, and before it finishes, the session manager is given
        // the my-music fragment name that matches the type.
        switch (type) {
            case TRACK:
                TidalUiManager.getInstance().getSessionManager().add("MyMusicTracksFragment", null);
                break;
            case ALBUM:
                TidalUiManager.getInstance().getSessionManager().add("MyMusicAlbumsFragment", null);
                break;
            case ARTIST:
                TidalUiManager.getInstance().getSessionManager().add("MyMusicArtistsFragment", null);
                break;
        }
    }

    private String getFavoriteUpdateKey(String itemId) {
        return FAVORITE_UPDATE_KEY + itemId;
    }

    private String getFavoriteLookupKey(String itemId) {
        return FAVORITE_LOOKUP_KEY + itemId;
    }

    /**
     * Common base so both task kinds return a TidalErrorCode and report priority 4 to
     * BackgroundTask.
     */
    private abstract class FavoriteTask extends BackgroundTask<Void, Void, TidalErrorCode> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Holds the menu item weakly so a pending lookup does not keep it reachable; isFavorite is set
     * in the background and read in onPostExecute.
     */
    private class LookupFavoriteTask extends FavoriteTask {
        private final WeakReference<MenuItem> menuItemRef;
        private final String itemId;
        private final FavoriteType type;
        private boolean isFavorite;

        public LookupFavoriteTask(MenuItem item, String itemId, FavoriteType type) {
            this.menuItemRef = new WeakReference<MenuItem>(item);
            this.itemId = itemId;
            this.type = type;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode error = TidalErrorCode.SUCCESS;
            try {
                // A null or blank id such as "  " yields PLAYFI_TIDAL_INVALID_PARAMS without
                // calling the manager, and isFavorite stays false.
                if (itemId == null || itemId.trim().length() <= 0) {
                    error = TidalErrorCode.PLAYFI_TIDAL_INVALID_PARAMS;
                } else {
                    switch(type) {
                        case TRACK:
                            // Track ids are parsed as int, album and artist ids as long.
                            isFavorite = tidalManager.isFavoriteTrack(Integer.valueOf(itemId));
                            break;
                        case ALBUM:
                            isFavorite = tidalManager.isFavoriteAlbum(Long.valueOf(itemId));
                            break;
                        case ARTIST:
                            isFavorite = tidalManager.isFavoriteArtist(Long.valueOf(itemId));
                            break;
                    }
                }
            } catch (TidalException tidalException) {
                // A TidalException becomes the returned error code instead of propagating, and
                // isFavorite keeps whatever value it had.
                error = tidalException.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(TidalErrorCode result) {
            // The map entry is removed and the item re-enabled whatever the result. Its icon and
            // title are updated only on SUCCESS.
            pendingTasks.remove(getFavoriteLookupKey(itemId));
            // The weak reference may already be cleared, in which case removing the map entry is
            // the only effect.
            MenuItem item = menuItemRef.get();
            if (item != null) {
                item.setEnabled(true);
                androidx.core.view.MenuItemCompat.setActionView(item, (View) null);
            }
            if (result == TidalErrorCode.SUCCESS) {
                if (item != null) {
                    if (isFavorite) {
                        item.setIcon(R.drawable.tidal_ic_action_favorite_on);
                    } else {
                        item.setIcon(R.drawable.tidal_ic_action_favorite_off);
                    }
                    // This title is what updateFavorite later matches: a favorite gets the remove
                    // text, so the next tap removes it.
                    item.setTitle(isFavorite ? removeFromFavoritesText : addToFavoritesText);
                }
            }
        }
    }

    /**
     * Adds or removes one favorite; succeeded holds the manager's boolean answer and is checked
     * separately from the error code.
     */
    private class UpdateFavoriteTask extends FavoriteTask {
        private final WeakReference<MenuItem> menuItemRef;
        private final String itemId;
        private final String name;
        private final boolean add;
        private final FavoriteType type;
        private boolean succeeded;

        public UpdateFavoriteTask(MenuItem item, String itemId, boolean add, String name, FavoriteType type) {
            this.menuItemRef = new WeakReference<MenuItem>(item);
            this.itemId = itemId;
            this.name = name;
            this.add = add;
            this.type = type;
        }

        @Override
        protected TidalErrorCode doInBackground(Void... params) {
            TidalErrorCode error = TidalErrorCode.SUCCESS;
            try {
                // add selects the add or remove call, then type selects the call and the id width,
                // as in the lookup.
                if (add) {
                    switch(type) {
                        case TRACK:
                            succeeded = tidalManager.addFavoriteTrack(Integer.valueOf(itemId));
                            break;
                        case ALBUM:
                            succeeded = tidalManager.addFavoriteAlbum(Long.valueOf(itemId));
                            break;
                        case ARTIST:
                            succeeded = tidalManager.addFavoriteArtist(Long.valueOf(itemId));
                            break;
                    }
                } else {
                    switch(type) {
                        case TRACK:
                            succeeded = tidalManager.removeFavoriteTrack(Integer.valueOf(itemId));
                            break;
                        case ALBUM:
                            succeeded = tidalManager.removeFavoriteAlbum(Long.valueOf(itemId));
                            break;
                        case ARTIST:
                            succeeded = tidalManager.removeFavoriteArtist(Long.valueOf(itemId));
                            break;
                    }
                }
            } catch (TidalException tidalException) {
                // The exception's code is returned, and succeeded is left false unless it was
                // already set.
                error = tidalException.getErrorEnum();
            }
            return error;
        }

        @Override
        protected void onPostExecute(TidalErrorCode result) {
            pendingTasks.remove(getFavoriteUpdateKey(itemId));
            Context context = contextRef.get();
            MenuItem item = menuItemRef.get();
            // The item is restored only when both the item and the context are still reachable.
            if (item != null && context != null) {
                item.setEnabled(true);
                androidx.core.view.MenuItemCompat.setActionView(item, (View) null);
            }
            if (result == TidalErrorCode.SUCCESS) {
                if (item != null && context != null) {
                    // Icon, title and toast change only when the code is SUCCESS and the manager
                    // returned true; otherwise the item keeps its old title, so the next tap tries
                    // the same direction again.
                    if (succeeded) {
                        if (add) {
                            item.setIcon(R.drawable.tidal_ic_action_favorite_on);
                            // String.format fills the pre-resolved toast pattern with the item
                            // name passed to updateFavorite.
                            Toast.makeText(context, String.format(addedToast, name), Toast.LENGTH_SHORT).show();
                        } else {
                            item.setIcon(R.drawable.tidal_ic_action_favorite_off);
                            Toast.makeText(context, String.format(removedToast, name), Toast.LENGTH_SHORT).show();
                        }
                        item.setTitle(add ? removeFromFavoritesText : addToFavoritesText);
                    }
                }
            }
        }
    }

    /**
     * Selects which manager calls the tasks make and which session name updateFavorite records.
     */
    public enum FavoriteType {
        TRACK,
        ALBUM,
        ARTIST
    }

    private static final String FAVORITE_UPDATE_KEY = "tidalFavoriteUpdate-";
    private static final String FAVORITE_LOOKUP_KEY = "tidalFavoriteLookup-";

    private final TidalManager tidalManager = TidalManager.getInstance();
    /**
     * Keyed by lookup or update prefix plus item id; LinkedHashMap keeps insertion order, so
     * cancelAll cancels the oldest tasks first.
     */
    private final Map<String, FavoriteTask> pendingTasks = new LinkedHashMap<String, FavoriteToggler.FavoriteTask>();
    /**
     * Weak, so this helper does not keep the context reachable; the update task skips all UI work
     * once it is cleared.
     */
    private final WeakReference<Context> contextRef;
    private final String addToFavoritesText;
    private final String removeFromFavoritesText;
    private final String addedToast;
    private final String removedToast;
}
