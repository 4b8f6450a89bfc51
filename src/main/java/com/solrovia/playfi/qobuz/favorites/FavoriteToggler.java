/*
 * Queries whether a Qobuz item of a given favorite type is a favorite, and adds or removes it,
 * with a MenuItem as the user-facing switch. startStateUpdate checks the status in the background
 * and then enables the item and sets its title to the delete or add label.
 * onFavoriteMenuItemSelected reads that title back to choose the action, disables the item and
 * starts the update task. The menu title must already equal one of the two labels for a selection
 * to do anything. Both task kinds are tracked in pendingTasks under distinct key shapes, so state
 * checks and updates for the same item can be cancelled separately.
 */
package com.solrovia.playfi.qobuz.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.qobuz.ui.QobuzUiManager;
import com.solrovia.playfi.sdk.qobuz.QobuzError;
import com.solrovia.playfi.sdk.qobuz.QobuzService;
import com.solrovia.playfi.sdk.qobuz.QobuzTypes;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class FavoriteToggler {
	/**
	 * Holds the state-check and update tasks under keys from buildFavoriteKey and buildUpdateKey.
	 * A repeat request with the same key replaces the earlier entry.
	 */
	private final Map<String, BaseFavoriteTask> pendingTasks = new LinkedHashMap<>();
    private QobuzService qobuzService = QobuzService.getInstance();

    /**
     * Resolved once from resources. The two labels double as menu titles and as the values that
     * onFavoriteMenuItemSelected matches to choose an action.
     */
    private final String addLabel;
    private final String failedMessage;
    private final String addedMessage;
    private final String deleteLabel;
    private final String removedMessage;

    /**
     * Weak so that pending update tasks do not hold the Context; toasts are skipped once it is
     * cleared.
     */
    private final WeakReference<Context> contextRef;

    public FavoriteToggler(Context context) {
        Resources res = context.getResources();

        addLabel = res.getString(R.string.Qobuz_Add_To_Favorites);
        failedMessage = res.getString(R.string.Adding_Favorite_Failed);
        addedMessage = res.getString(R.string.Name_Added);
        deleteLabel = res.getString(R.string.Qobuz_Delete_From_Favorites);
        removedMessage = res.getString(R.string.Name_Removed);

        contextRef = new WeakReference<>(context);
    }


    private abstract class BaseFavoriteTask extends BackgroundTask<Void, Void, QobuzError> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * For id 42 and a type whose string is T, this gives qobuzTFavoriteUpdate-42, while
     * buildFavoriteKey gives qobuzFavoriteTFavoriteUpdate-42, so the two task kinds never share a
     * key.
     */
    private String buildUpdateKey(String favoriteId, String typeString) {
        return "qobuz" + typeString + "FavoriteUpdate-" + favoriteId;
    }

    private String buildFavoriteKey(String favoriteId, String typeString) {
        return "qobuzFavorite" + typeString + "FavoriteUpdate-" + favoriteId;
    }


    /**
     * Requests cancellation of every tracked task of both kinds and empties the map.
     */
    public void cancelAll() {
    	for (BaseFavoriteTask task : pendingTasks.values()) {
    		task.cancel(true);
    	}
    	pendingTasks.clear();
    }

    public void startStateUpdate(String favoriteId, MenuItem menuItem, QobuzTypes.FavoriteType type) {
        BaseFavoriteTask bgTask = new FavoriteStateTask(menuItem, favoriteId, type);
        pendingTasks.put(buildFavoriteKey(favoriteId, type.toString()), bgTask);
        bgTask.execute();
    }

    /**
     * typeString must equal the type's toString used in startStateUpdate, or the key will not
     * match and nothing is cancelled.
     */
    public void cancelStateUpdate(String favoriteId, String typeString) {
        if (pendingTasks.containsKey(buildFavoriteKey(favoriteId, typeString))) {
            BaseFavoriteTask task = pendingTasks.get(buildFavoriteKey(favoriteId, typeString));
            if (task != null) {
                task.cancel(true);
            }
            pendingTasks.remove(buildFavoriteKey(favoriteId, typeString));
        }
    }

    private class FavoriteStateTask extends BaseFavoriteTask {
        /**
         * Weak so a menu that has gone away is not kept alive; the update is then skipped.
         */
        private final WeakReference<MenuItem> menuItemRef;
        private final QobuzTypes.FavoriteType type;
        private final String id;
        /**
         * Defaults to false, so a status check that never ran leaves the add label as the title.
         */
        private boolean favorite;

        public FavoriteStateTask(MenuItem menuItem, String favoriteId, QobuzTypes.FavoriteType type) {
            menuItemRef = new WeakReference<>(menuItem);
            this.type = type;
            id = favoriteId;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            QobuzError qobuzError = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                // A null or empty id returns INVALID_PARAMS without calling the service, and the
                // menu item is then left as it was.
                if (!org.apache.commons.lang3.StringUtils.isEmpty(id)) {
                    favorite = qobuzService.isFavorite(id, type);
                } else {
                    qobuzError = QobuzError.PLAYFI_QOBUZ_INVALID_PARAMS;
                }
            } catch(QobuzException e) {
                qobuzError = e.getErrorEnum();
            }
            return qobuzError;
        }

        @Override
        protected void onPostExecute(QobuzError qobuzError) {
            pendingTasks.remove(buildFavoriteKey(id, type.toString()));

            final MenuItem menuItem = menuItemRef.get();
            if (qobuzError == QobuzError.PLAYFI_QOBUZ_SUCCESS && menuItem != null) {
                // Only a successful check re-enables the item and switches its title. A current
                // favorite gets the delete label, and any other item gets the add label.
                menuItem.setEnabled(true);
                menuItem.setTitle(favorite ? deleteLabel : addLabel);
            }
        }
    }

    public void onFavoriteMenuItemSelected(MenuItem item, String favoriteId, String title, QobuzTypes.FavoriteType favoriteType) {
        BaseFavoriteTask bgTask;
        FavoriteAction action;

        // The current title decides the action; a title matching neither label leaves the item
        // enabled and starts nothing.
        final String menuTitle = item.getTitle().toString();
        if (menuTitle.equalsIgnoreCase(addLabel)) {
            action = FavoriteAction.ADD_TO_FAVORITE;
        } else if (menuTitle.equalsIgnoreCase(deleteLabel)) {
            action = FavoriteAction.DELETE_FROM_FAVORITE;
        } else {
            return;
        }

        // Disabled to block repeat taps. In this class only a later successful FavoriteStateTask
        // enables it again, because the update task never touches the menu item.
        item.setEnabled(false);

        bgTask = new FavoriteUpdateTask(favoriteId, title, favoriteType, action);
        pendingTasks.put(buildUpdateKey(favoriteId, favoriteType.toString()), bgTask);
        bgTask.execute();

        // The fragment id is registered as soon as the task starts, before its result is known.
        // Types other than albums and artists register nothing.
        switch (favoriteType) {
            case USER_FAVORITES_ALBUMS:
                QobuzUiManager.getInstance().getTracksManager().addId("FavoritesAlbumsFragment");
                break;
            case USER_FAVORITES_ARTISTS:
                QobuzUiManager.getInstance().getTracksManager().addId("FavoritesArtistsFragment");
                break;
            default:
                break;
        }
    }

    private class FavoriteUpdateTask extends BaseFavoriteTask {
        private final String id;
        private final String name;
        private final QobuzTypes.FavoriteType type;
        private final FavoriteAction action;
        /**
         * Stays false if the service call throws or if the action matches no case.
         */
        private boolean succeeded;

        public FavoriteUpdateTask(String favoriteId, String name, QobuzTypes.FavoriteType favoriteType, FavoriteAction action) {
            this.id = favoriteId;
            this.name = name;
            this.type = favoriteType;
            this.action = action;
        }

        @Override
        protected QobuzError doInBackground(Void... params) {
            QobuzError qobuzError = QobuzError.PLAYFI_QOBUZ_SUCCESS;
            try {
                switch (action) {
                    case ADD_TO_FAVORITE:
                        succeeded = qobuzService.createFavorite(id, type);
                        break;
                    case DELETE_FROM_FAVORITE:
                        succeeded = qobuzService.removeFavorite(id, type);
                        break;
                    default:
                        break;
                }
            } catch(QobuzException e) {
                e.printStackTrace();
                qobuzError = e.getErrorEnum();
            }
            return qobuzError;
        }

        @Override
        protected void onPostExecute(QobuzError qobuzError) {
            // The key is rebuilt from the same id and type, so a task started later under that key
            // and still pending would also lose its entry here.
            pendingTasks.remove(buildUpdateKey(id, type.toString()));

            final Context context = contextRef.get();
            final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);

            if (qobuzError == QobuzError.PLAYFI_QOBUZ_SUCCESS) {
                switch (action) {
                    case ADD_TO_FAVORITE:
                        if (context == null) {
                            break;
                        }
                        if (succeeded) {
                            Toast.makeText(context, String.format(addedMessage, name), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, failedMessage, Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case DELETE_FROM_FAVORITE:
                        // The removal toast needs both a context and a service result of true. The
                        // refresh broadcast below is sent even when succeeded is false.
                        if (context != null && succeeded) {
                            Toast.makeText(context, String.format(removedMessage, name), Toast.LENGTH_SHORT).show();
                        }

                        final Intent favoriteUpdateIntent = new Intent();
                        // Artist removals ask for a favorites-artists refresh, and album removals
                        // ask to pop the album contents. For any other type the intent is sent
                        // with no action.
                        if (type == QobuzTypes.FavoriteType.USER_FAVORITES_ARTISTS) {
                            favoriteUpdateIntent.setAction("com.solrovia.playfi.qobuz.update_favorite_artists");
                        } else if (type == QobuzTypes.FavoriteType.USER_FAVORITES_ALBUMS) {
                            favoriteUpdateIntent.setAction("com.solrovia.playfi.qobuz.pop_album_contents");
                        }
                        localBroadcastManager.sendBroadcast(favoriteUpdateIntent);
                        break;
                    default:
                        break;
                }
            } else if (action == FavoriteAction.ADD_TO_FAVORITE) {
                if (context != null) {
                    Toast.makeText(context, failedMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    enum FavoriteAction {
        ADD_TO_FAVORITE, DELETE_FROM_FAVORITE
    }

}
