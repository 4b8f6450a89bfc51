/*
 * Drives a menu item that adds or removes a Deezer track, album or artist from the user's
 * favorites. A lookup task asks the DeezerFacade whether the id is already saved, then sets the
 * item's icon and its add or remove title. An update task reads that title to choose add or
 * remove, calls the facade, and flips the icon and title when the facade returns true. Both paths
 * first disable the item and show a progress action view, which the completion handler clears only
 * on success. Started tasks sit in pendingTasks under per-id keys until their completion handler
 * removes them.
 */
package com.solrovia.playfi.deezer.ui.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.DeezerSingleton;
import com.solrovia.playfi.sdk.deezer.DeezerContentType;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.DeezerError;
import com.solrovia.playfi.sdk.deezer.models.Artist;
import com.solrovia.playfi.sdk.deezer.models.DeezerException;
import com.solrovia.playfi.widget.ActionViewLayoutHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Displays an animated progress image on menu item where
 * favorite is to be updated.
 * </p>
 */
public class DeezerFavoriteMenuHelper extends ActionViewLayoutHelper {

    /**
     * Tasks keyed by lookupKey or updateKey; put replaces any earlier task under the same key, and
     * each task removes its key in onPostExecute.
     */
    private final Map<String, FavoriteBaseTask> pendingTasks = new LinkedHashMap<>();

    /**
     * Held weakly, so the helper keeps no strong reference to the context; completion handlers may
     * get null here and then skip their toasts.
     */
    private final WeakReference<Context> contextRef;
    private final DeezerFacade favoritesApi;

    /**
     * Read once in the constructor; the two title strings double as the favorite-state marker that
     * startFavoriteUpdate and both tasks compare against or set.
     */
    private final String addFavoriteText;
    private final String removeFavoriteText;
    private final String albumAddedText;
    private final String albumRemovedText;
    private final String artistAddedText;
    private final String artistRemovedText;


    public enum FavoriteType
    {
        TRACK,
        ALBUM,
        ARTIST
    };

    /**
     * The context must be non-null because its resources are read immediately; only a weak
     * reference to it is kept afterwards.
     */
    public DeezerFavoriteMenuHelper(Context context) {
        this.contextRef = new WeakReference<>(context);
        this.favoritesApi = DeezerFacade.getInstance();

        Resources res = context.getResources();
        this.addFavoriteText = res.getString(R.string.Add_To_Favorites);
        this.removeFavoriteText = res.getString(R.string.Remove_From_Favorites);
        this.albumAddedText = res.getString(R.string.Album_Name_Was_Successfully_Added_To_Your_Favorite_Albums);
        this.albumRemovedText = res.getString(R.string.Was_Successfully_Removed_From_Your_Favorite_Albums);
        this.artistAddedText = res.getString(R.string.Artist_Name_Was_Successfully_Added_To_Your_Favorite_List);
        this.artistRemovedText = res.getString(R.string.Was_Successfully_Removed_From_Your_Favorite_Artist);
    }

    /**
     * For example, id 42 gives "deezerFavoriteLookup-42"; the prefix differs from updateKey, so a
     * lookup and an update for the same id keep separate entries.
     */
    private String lookupKey(long id) {
        return "deezerFavoriteLookup-" + id;
    }

    private String updateKey(long id) {
        return "deezerFavoriteUpdate-" + id;
    }

	/**
	 * A lookup starts only when the artist reports artist radio available. Otherwise the item gets
	 * the artistAddedText title and the active drawable at once, with no task, no progress view
	 * and no change to its enabled state. The artist must be non-null because it is dereferenced
	 * first.
	 */
	public void updateFavoriteMenu(long id, MenuItem menuItem, FavoriteType type, Context context, final Artist artist, LocalBroadcastManager lbm) {
        if(artist.isArtistRadioAvailable()) {
            startFavoriteLookup(id, menuItem, type, context);
        } else {
            menuItem.setTitle(this.artistAddedText);
            menuItem.setIcon(R.drawable.deezer_subheader_favorite_active);

        }
    }

    /**
     * Disables the item and swaps in the progress view before the task starts, so it cannot be
     * selected while its status is unknown; FavoriteLookupTask restores it on success.
     */
    public void startFavoriteLookup(long id, MenuItem menuItem, FavoriteType type, Context context) {
        setActionViewLayout(menuItem, context, R.layout.actionbar_progress);
        menuItem.setEnabled(false);

        FavoriteBaseTask task = new FavoriteLookupTask(menuItem, id, type);
        pendingTasks.put(lookupKey(id), task);

        task.execute();
    }

    /**
     * Does preliminary check to determine action based on the menu item's title;
     * then marks menu item as disabled and starts background task to add or
     * remove favorite.
     */
    public void startFavoriteUpdate(long id, String itemName, boolean openAlbumContents, MenuItem menuItem, FavoriteType type, Context context) {
        // The current title is the only record of favorite state: a lookup or an earlier update
        // sets it, and the comparison ignores case.
        final String title = menuItem.getTitle().toString();
        final boolean isAdd;

        if (title.equalsIgnoreCase(addFavoriteText)) {
            isAdd = true;
        } else if (title.equalsIgnoreCase(removeFavoriteText)) {
            isAdd = false;
        } else {
            // A title matching neither the add nor the remove text starts no task and leaves the
            // item enabled and unchanged.
            return;
        }

        setActionViewLayout(menuItem, context, R.layout.actionbar_progress);
        menuItem.setEnabled(false);

        FavoriteBaseTask task = new FavoriteUpdateTask(menuItem, itemName, openAlbumContents, id, isAdd, type);
        pendingTasks.put(updateKey(id), task);

        task.execute();

        // Runs right after execute without waiting for the result. It records a fragment name in
        // the DeezerSingleton session for TRACK and ALBUM; ARTIST records nothing.
        switch(type)
        {
            case TRACK:
                DeezerSingleton.getInstance().getSession().add("MyMp3Fragment");
                break;
            case ALBUM:
                DeezerSingleton.getInstance().getSession().add("FavoriteAlbumsFragment");
                break;
            case ARTIST:
                break;
        }

    }

    
    /**
     * Adds or removes a favorite; on success, sets menu item icon and title
     * to the new favorite state and shows a confirmation toast.
     */
    private class FavoriteUpdateTask extends FavoriteBaseTask {

        /**
         * Set by doInBackground from the facade's boolean reply and read in onPostExecute; it
         * stays false if the facade throws.
         */
        private boolean favoriteResult;
        private boolean openAlbumContents;

        private final WeakReference<MenuItem> menuItemRef;
        private final long id;
        private final boolean isAdd;
        private final String itemName;
        private final FavoriteType itemType;

        public FavoriteUpdateTask(MenuItem menuItem, String itemName, boolean openAlbumContents, long id, boolean isAdd, FavoriteType type) {
            this.menuItemRef = new WeakReference<>(menuItem);
            this.id = id;
            this.isAdd = isAdd;
            this.itemName = itemName;
            this.itemType = type;
            this.openAlbumContents = openAlbumContents;
        }

        /**
         * isAdd picks add or remove and itemType picks the content type, so six facade calls cover
         * every case. A DeezerException becomes its error enum; otherwise the result is
         * PLAYFI_DEEZER_SUCCESS even when favoriteResult is false.
         */
        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {
                if (isAdd) {
                    switch(itemType)
                    {
                        case TRACK:
                            favoriteResult = favoritesApi.addToFavorites(id, DeezerContentType.TRACK);
                            break;
                        case ALBUM:
                            favoriteResult = favoritesApi.addToFavorites(id, DeezerContentType.ALBUM);
                            break;
                        case ARTIST:
                            favoriteResult = favoritesApi.addToFavorites(id, DeezerContentType.ARTIST);
                            break;
                    }
                } else {
                    switch(itemType)
                    {
                        case TRACK:
                            favoriteResult = favoritesApi.removeFromFavorites(id, DeezerContentType.TRACK);
                            break;
                        case ALBUM:
                            favoriteResult = favoritesApi.removeFromFavorites(id, DeezerContentType.ALBUM);
                            break;
                        case ARTIST:
                            favoriteResult = favoritesApi.removeFromFavorites(id, DeezerContentType.ARTIST);
                            break;
                    }
                }
            } catch (DeezerException e) {
                result = e.getErrorEnum();
            }

            return result;
        }

        /**
         * The pending entry is removed whatever the outcome. On success with a live menu item, the
         * item is re-enabled and its progress view dropped, but the icon, toast and title change
         * only when favoriteResult is true. On failure the item stays disabled with its progress
         * view, and the error enum's string form is toasted.
         */
        @Override
        protected void onPostExecute(DeezerError result) {
            pendingTasks.remove(updateKey(id));
            Context context = contextRef.get();

            if (result == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
                MenuItem menuItem = menuItemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    MenuItemCompat.setActionView(menuItem, null);

                    if (favoriteResult) {
                        // After an add, the item shows the inactive drawable, the same one the
                        // lookup uses for an id already in favorites.
                        if (isAdd) {
							menuItem.setIcon(R.drawable.deezer_subheader_favorite_inactive);
                            if (context != null) {
                                switch(itemType) {
                                    // The album or artist name is the format argument of the
                                    // resource pattern; tracks get no toast.
                                    case ALBUM:
                                        Toast.makeText(context, String.format(albumAddedText, itemName), Toast.LENGTH_SHORT).show();
                                        break;
                                    case ARTIST:
                                        Toast.makeText(context, String.format(artistAddedText, itemName), Toast.LENGTH_SHORT).show();
                                    case TRACK:
                                        break;
                                }
                            }
                        } else {
                            if(this.openAlbumContents) {
								Intent intent = new Intent();
                                intent.setAction("com.solrovia.playfi.deezer.pop_album_contents");
                                lbm.sendBroadcast(intent);
                            }
                            menuItem.setIcon(R.drawable.deezer_subheader_favorite_active);
                            if (context != null) {
                                switch(itemType) {
                                    case ALBUM:
                                        Toast.makeText(context, String.format(albumRemovedText, itemName), Toast.LENGTH_SHORT).show();
                                        break;
                                    case ARTIST:
                                        Toast.makeText(context, String.format(artistRemovedText, itemName), Toast.LENGTH_SHORT).show();
                                    case TRACK:
                                        break;
                                }
                            }
                        }

                        // Flips the title to the opposite action. After a successful add it reads
                        // removeFavoriteText, so the next startFavoriteUpdate removes.
                        menuItem.setTitle(isAdd ? removeFavoriteText : addFavoriteText);
                    }
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, ""+result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    
    /**
     * Lookup favorite status for an id; on success, set menu item icon 
     * to indicate whether content is already in favorites list.
     */
    private class FavoriteLookupTask extends FavoriteBaseTask {

        /**
         * Whether the facade reports the id as already in the collection; read in onPostExecute.
         */
        private boolean favoriteResult;

        private final WeakReference<MenuItem> menuItemRef;
        private final FavoriteType itemType;
        private final long id;

        public FavoriteLookupTask(MenuItem menuItem, long id, FavoriteType type) {
            this.menuItemRef = new WeakReference<>(menuItem);

            this.id = id;
            this.itemType = type;
        }

        /**
         * Ids of zero or below skip the facade and return PLAYFI_DEEZER_INVALID_PARAMS; for
         * example, id 0 never reaches containsInCollection.
         */
        @Override
        protected DeezerError doInBackground(Void... params) {
            DeezerError result = DeezerError.PLAYFI_DEEZER_SUCCESS;

            try {
                if (id > 0) {
                    switch (itemType)
                    {
                        case TRACK:
                            favoriteResult = favoritesApi.containsInCollection(id, DeezerContentType.TRACK);
                            break;
                        case ALBUM:
                            favoriteResult = favoritesApi.containsInCollection(id, DeezerContentType.ALBUM);
                            break;
                        case ARTIST:
                            favoriteResult = favoritesApi.containsInCollection(id, DeezerContentType.ARTIST);
                            break;
                    }

                } else {
                    result = DeezerError.PLAYFI_DEEZER_INVALID_PARAMS;
                }

            } catch (DeezerException e) {
                result = e.getErrorEnum();
            }

            return result;
        }

        /**
         * A saved id gets the inactive drawable and removeFavoriteText; otherwise the item gets
         * the active drawable and addFavoriteText. On any other result, including invalid params,
         * the item stays disabled with its progress view.
         */
        @Override
        protected void onPostExecute(DeezerError result) {
            pendingTasks.remove(lookupKey(id));

            if (result == DeezerError.PLAYFI_DEEZER_SUCCESS) {
                MenuItem menuItem = menuItemRef.get();
                if (menuItem != null) {
                    menuItem.setEnabled(true);
                    MenuItemCompat.setActionView(menuItem, null);

                    if (favoriteResult) {
                        menuItem.setIcon(R.drawable.deezer_subheader_favorite_inactive);
                    } else {
                        menuItem.setIcon(R.drawable.deezer_subheader_favorite_active);
                    }
                    menuItem.setTitle(favoriteResult ? removeFavoriteText : addFavoriteText);
                }
            }
        }
    }


    /**
     * Shared base for both tasks; it only sets the reported priority to NORM_PRIORITY 5 minus 1,
     * which is 4.
     */
    private abstract class FavoriteBaseTask extends BackgroundTask<Void, Void, DeezerError> {

        @Override
        protected int getPriority() {
            return Thread.NORM_PRIORITY - 1;
        }
    }

}
