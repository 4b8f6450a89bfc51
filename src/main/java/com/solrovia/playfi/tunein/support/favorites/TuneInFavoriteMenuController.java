/*
 * Adds or removes a TuneIn item from favorites in the background while its menu item shows a
 * progress view. toggleFavorite disables the menu item, swaps in a progress layout, records a task
 * under a key built from the item's guide id and starts it. The task calls the SDK TuneInManager.
 * On success it re-enables the menu item, shows a toast and sends a local success broadcast. The
 * controller and its tasks share pendingTasks, so cancelAll can reach any task still tracked; each
 * finished task removes its own key.
 */
package com.solrovia.playfi.tunein.support.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tunein.Child;
import com.solrovia.playfi.sdk.tunein.TuneInErrorCode;
import com.solrovia.playfi.sdk.tunein.TuneInManager;
import com.solrovia.playfi.widget.ActionViewLayoutHelper;
import com.solrovia.playfi.widget.BackgroundTask;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Menu controller to mark and unmark objects as favorites.
 * </p>
 */
public class TuneInFavoriteMenuController extends ActionViewLayoutHelper {

    private final LocalBroadcastManager broadcastManager;
    /**
     * Insertion-ordered and keyed by favoriteKey. A second toggle for the same guide id replaces
     * the earlier entry, so cancelAll then reaches only the latest task for that item.
     */
    private final Map<String, FavoriteTaskBase> pendingTasks = new LinkedHashMap<>();
    private final TuneInManager tuneInManager;
    /**
     * Held weakly so that running tasks do not keep the context alive. If it has been collected,
     * results are still processed and only the toasts are skipped.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Resolved once at construction and used later as String.format patterns with the item title.
     */
    private final String addedMessage;
    private final String removedMessage;
    private final String alreadySavedMessage;

    /**
     * Sets up a new {@link TuneInFavoriteMenuController}.
     *
     * @param context Context of the device.
     */
    public TuneInFavoriteMenuController(Context context) {
        contextRef = new WeakReference<>(context);

        tuneInManager = TuneInManager.getInstance();
        broadcastManager = LocalBroadcastManager.getInstance(context);
        Resources resources = context.getResources();
        addedMessage = resources.getString(R.string.Tidal_String_Added_To_Favorite);
        removedMessage = resources.getString(R.string.Tidal_String_Removed_From_Favorite);
        alreadySavedMessage = resources.getString(R.string.Content_Already_Saved);
    }

    /**
     * Cancels all pending favorite update tasks.
     */
    public void cancelAll() {
        // Each task is cancelled with interruption allowed, then the map is cleared so no stale
        // entries remain.
        for (FavoriteTaskBase task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * currentlyFavorited true makes the task remove the item, and false makes it add. child must
     * be non-null because its guide id forms the key. With a null menuItem no progress view is
     * shown.
     */
    public void toggleFavorite(MenuItem menuItem, Child child, boolean currentlyFavorited,
        final Context context) {
        FavoriteToggleTask task = new FavoriteToggleTask(menuItem, child, currentlyFavorited);
        if (menuItem != null){
            setActionViewLayout(menuItem, context, R.layout.actionbar_progress);
            menuItem.setEnabled(false);
        }
        pendingTasks.put(favoriteKey(child.getGuideId()), task);
        // The task goes into the map before it starts, so cancelAll can reach it at once.
        task.execute();
    }

    /**
     * <p>
     * This class will attempt to add/remove a favorite from the specified menu item if possible.
     * </p>
     */
    private class FavoriteToggleTask extends FavoriteTaskBase {
        private final Child child;
        private final boolean isRemoving;
        /**
         * Assigned only when adding. On removal it stays 0, so the -1 check in onPostExecute
         * cannot match.
         */
        private long favoriteRowId;
        private final WeakReference<MenuItem> menuItemRef;

        /**
         * Constructs a new {@link FavoriteToggleTask} for the specified item.
         *
         * @param menuItem        Menu item in which a favorite will be added.
         * @param child           Item to add
         * @param isCurrentlyFavorited Provides the current favorites state to allow this task to know whether
         *                        a toggle to favorite was intended or a removal.
         */
        FavoriteToggleTask(MenuItem menuItem, Child child, boolean isCurrentlyFavorited) {
            super();
            this.menuItemRef = new WeakReference<>(menuItem);
            this.isRemoving = isCurrentlyFavorited;
            this.child = child;
        }

        @Override
        protected TuneInErrorCode doInBackground(Void... voids) {
            TuneInErrorCode result = TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS;
            // Only SQLiteException is turned into a failure code; any other exception is not
            // caught here.
            try {
                if (isRemoving) {
                    tuneInManager.removeFavorite(child.getGuideId());
                } else {
                    favoriteRowId = TuneInFavoriteMenuController.this.tuneInManager.addToFavorites(child);
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                result = TuneInErrorCode.PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED;
            }
            return result;
        }


        @Override
        protected void onPostExecute(TuneInErrorCode errorCode) {
            super.onPostExecute(errorCode);
            // The key is removed on every completion, successful or not.
            pendingTasks.remove(favoriteKey(child.getGuideId()));

            Context context = contextRef.get();

            // Only success re-enables the menu item, clears its progress view, shows a toast and
            // broadcasts; on failure nothing beyond the key removal happens.
            if (errorCode == TuneInErrorCode.PLAYFI_TUNEIN_SUCCESS) {
                // After a change, the main menu fragment tag is added to the UI-side
                // TuneInManager's helper.
                com.solrovia.playfi.tunein.ui.TuneInManager.getInstance().getHelper().add("com.solrovia.playfi.tunein.main_menu_fragment");
                final MenuItem menuItem = menuItemRef.get();
                if (menuItem != null){
                    menuItem.setEnabled(true);
                    MenuItemCompat.setActionView(menuItem, null);
                }
                if (context != null) {
                    // A row id of -1 means the item was already saved
                    if (favoriteRowId == -1L) {
                        Toast.makeText(context, String.format(alreadySavedMessage, child.getTitle()),
                            Toast.LENGTH_SHORT).show();
                    } else if (isRemoving) {
                        Toast.makeText(context, String.format(removedMessage, child.getTitle()),
                            Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, String.format(addedMessage, child.getTitle()),
                            Toast.LENGTH_SHORT).show();
                    }
                }

                final Intent intent = new Intent("com.solrovia.playfi.tunein.favorite_task_success");
                broadcastManager.sendBroadcast(intent);
            }
        }
    }

    private abstract class FavoriteTaskBase extends BackgroundTask<Void, Void, TuneInErrorCode> {
        @Override
        protected int getPriority() {
            // All favorite tasks run at this fixed priority, which is passed to BackgroundTask.
            return 4;
        }
    }

    /**
     * For example, guide id "s123" gives the key "tuneInFavoriteUpdate-s123".
     */
    private String favoriteKey(String guideId) {
        return "tuneInFavoriteUpdate-" + guideId;
    }
}
