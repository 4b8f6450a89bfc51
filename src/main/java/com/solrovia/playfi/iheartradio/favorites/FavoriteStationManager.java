/*
 * Manages favorite, For You and delete actions on iHeartRadio stations. Each SDK call runs as a
 * background task, and its outcome shows up in a menu item, toasts, a UI callback and a local
 * broadcast. Public start and toggle methods build a task, record it in pendingTasks under a
 * per-station key and execute it, and each task removes its own key when it completes. A favorite
 * lookup for a station is held back while a favorite update for that station is pending, and the
 * update's completion starts it, so the menu title reflects the saved state. Display strings are
 * resolved once in the constructor, and the context, menu items and listeners are held weakly, so
 * a finished task skips UI work for objects already collected.
 */
package com.solrovia.playfi.iheartradio.favorites;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toast;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.iheartradio.ui.callbacks.UiCallback;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.sdk.iheartradio.CustomRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.FavoriteAction;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.ItemType;
import com.solrovia.playfi.sdk.iheartradio.LiveRadioDataSet;
import com.solrovia.playfi.sdk.iheartradio.TalkStationDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.AppSession;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Utility class for managing iHeartRadio favorites.
 */
public class FavoriteStationManager {

    /**
     * Optional sink for the favorite-update broadcast. FavoriteUpdateTask checks it for null
     * before sending, so a null broadcaster only suppresses that broadcast.
     */
    private final LocalBroadcastManager broadcaster;
    /**
     * Held weakly so pending tasks do not keep the context alive. Tasks read it when they finish,
     * and the null checks around their toasts skip them once it has been cleared.
     */
    private final WeakReference<Context> contextRef;

    /**
     * The two menu titles double as state: the toggle methods compare the menu item's current
     * title against them to choose FAVORITE or UNFAVORITE, and the lookup tasks write them back.
     * Both sides therefore rely on these exact strings.
     */
    private final String addToFavoriteText;
    private final String unfavoriteText;
    /**
     * Shown only when an update task ends with IHEARTRADIO_FAVORITE_SIZE_EXCEEDED.
     */
    private final String favoriteSizeExceededText;
    private final String addedToFavoriteText;
    private final String removedFromFavoriteText;
    private final String removedFromForYouText;
    /**
     * Used as a String.format pattern with the station name in StationDeleteTask. A pattern
     * without a placeholder is shown without the name, since String.format ignores extra
     * arguments.
     */
    private final String stationDeletedText;

    /**
     * Tasks in flight, keyed by the per-station key helpers below. put replaces an existing entry
     * for the same key, and each task removes its own key when it finishes. Insertion order is
     * kept, so cancelAll walks the tasks in the order their keys were first added.
     */
    private Map<String, BaseStationTask> pendingTasks = new LinkedHashMap<String, BaseStationTask>();

    /**
     * SDK session captured once when the manager is built and used by every background task.
     * isFavorite and deleteStation instead fetch the instance again and check it for null.
     */
    private final com.solrovia.playfi.sdk.iheartradio.AppSession controller = com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance();

    /**
     * Instantiates a new FavoriteStationManager.
     *
     * @param context the context
     */
    public FavoriteStationManager(Context context, LocalBroadcastManager broadcaster) {
        this.broadcaster = broadcaster;
        contextRef = new WeakReference<Context>(context);
        // All user-facing strings are resolved once here rather than on each use, so tasks can
        // still set menu titles after the weak context reference has been cleared.
        Resources res = context.getResources();

        addToFavoriteText = res.getString(R.string.IHeartRadio_Add_To_Favorite);
        unfavoriteText = res.getString(R.string.IHeartRadio_Unfavorite);
        favoriteSizeExceededText = res.getString(R.string.IHeartRadio_Favorite_Size_Exceeded);
        addedToFavoriteText = res.getString(R.string.IHeartRadio_Added_To_Favorite_Stations);
        removedFromFavoriteText = res.getString(R.string.IHeartRadio_Removed_From_Favorite_Stations);
        removedFromForYouText = res.getString(R.string.IHeartRadio_Removed_From_ForYou_Stations);
        stationDeletedText = res.getString(R.string.IHeartRadio_Station_Deleted);
    }

    /**
     * Common base so every task kind can sit in pendingTasks and be cancelled the same way. It
     * reports one fixed priority for all of them.
     */
    private abstract class BaseStationTask extends BackgroundTask<Void, Void, IHeartRadioError> {
        @Override
        protected int getPriority() {
            return 4;
        }
    }

    /**
     * Unique key used to keep track of ongoing network calls.
     *
     * @param stationId the station id
     * @return String key to uniquely identify a station update task.
     */
    private String favoriteUpdateKey(String stationId) {
        // The prefix separates task kinds, so one station can have a lookup, a favorite update, a
        // For You update and a delete tracked at once. For station "42" this yields
        // "iheartradioFavoriteUpdate-42".
        return "iheartradioFavoriteUpdate-" + stationId;
    }

    /**
     * Unique key used to keep track of ongoing network calls.
     *
     * @param stationId the station id
     * @return String key to uniquely identify a station update task.
     */
    private String forYouUpdateKey(String stationId) {
        return "iheartradioForYouUpdate-" + stationId;
    }

    /**
     * Unique key used to keep track of ongoing network calls.
     *
     * @param stationId the station id
     * @return String key to uniquely identify a station update task.
     */
    private String stationDeleteKey(String stationId) {
        return "iheartradioStationDeleteUpdate-" + stationId;
    }

    /**
     * Unique key used to keep track of station favorite lookup.
     *
     * @param stationId the station id
     * @return String key to uniquely identify station favorite lookup.
     */
    private String favoriteLookupKey(String stationId) {
        // The by-id methods convert their int id with String.valueOf, so id 42 maps to the same
        // keys as the string "42", and both paths coordinate through this one map.
        return "iheartradioFavoriteLookup-" + stationId;
    }

    /**
     * Gets the latest favorite status for the station with the specified id.
     *
     * @param stationId the station id
     * @param menuItem  the menu item
     */
    public void startFavoriteLookup(String stationId, MenuItem menuItem) {
        // The lookup is registered even when it is not started, replacing any earlier lookup for
        // the station, so a finishing FavoriteUpdateTask can find it and run it.
        BaseStationTask favoriteLookUpTask = new FavoriteLookupTask(menuItem, stationId);
        pendingTasks.put(favoriteLookupKey(stationId), favoriteLookUpTask);
        // While a favorite update for this station is in flight, the lookup waits.
        // FavoriteUpdateTask.onPostExecute then executes it, so the title follows the saved
        // result.
        if (!pendingTasks.containsKey(favoriteUpdateKey(stationId))) {
            favoriteLookUpTask.execute();
        }
    }

    public void startForYouUpdate(String stationId, String stationType, String stationName, UiCallback listener) {
        // A second request for the same station is dropped while one is pending, rather than
        // replacing it.
        if (!pendingTasks.containsKey(forYouUpdateKey(stationId))) {
            // ItemType.valueOf throws for a type name that matches no constant, before anything is
            // recorded in the map.
            ForYouUpdateTask updateTask = new ForYouUpdateTask(stationId, stationType, stationName, listener);
            pendingTasks.put(forYouUpdateKey(stationId), updateTask);
            updateTask.execute();
        }
    }

    public void deleteStation(String stationId) throws IHeartRadioException {
        // The session is fetched fresh and null-checked here. With no session, the call does
        // nothing and throws nothing.
        if (com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance() != null) {
            com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().setUserId(stationId);
        }
    }

    public void startFavoriteLookupById(int stationId, MenuItem menuItem) {
        // Same deferral rule as startFavoriteLookup, but the state is resolved through the
        // station's label instead of hasPreset. The int id is turned into the same string keys.
        BaseStationTask favoriteLookUpTask = new StationNameLookupTask(menuItem, stationId);
        pendingTasks.put(favoriteLookupKey(String.valueOf(stationId)), favoriteLookUpTask);
        if (!pendingTasks.containsKey(favoriteUpdateKey(String.valueOf(stationId)))) {
            favoriteLookUpTask.execute();
        }
    }

    /**
     * Checks whether the station is in the user's favorite station list.
     *
     * @param id the id
     * @return the boolean
     */
    public boolean isFavorite(String id) throws IHeartRadioException {
        // Returns false when no session exists, so callers cannot tell that case apart from a
        // station that is not a preset.
        if (com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance() != null) {
            return com.solrovia.playfi.sdk.iheartradio.AppSession.getInstance().hasPreset(id);
        }
        return false;
    }

    /**
     * Method called to favorite or unfavorite a station, depending on the menu item's title. The started task is
     * tracked as a pending task.
     *
     * @param stationId   Live station or Custom Station ID
     * @param stationName Name of the station to Favorite/UnFavorite
     * @param stationType the station type
     * @param menuItem    the menu item
     * @param listener    A listener used to call the necessary UI updates based on the async operation results,
     *                    NULL is ok
     */
    public void toggleFavorite(String stationId, String stationName, String stationType, final MenuItem menuItem,
                               UiCallback listener, boolean suppressMessage) {

        FavoriteAction action;
        // The menu title is the only input for the direction. A title equal to addToFavoriteText,
        // ignoring case, favorites; one equal to unfavoriteText unfavorites. Any other title
        // returns without starting a task or notifying anything.
        final String title = menuItem.getTitle().toString();
        if (title.equalsIgnoreCase(addToFavoriteText)) {
            action = FavoriteAction.FAVORITE;
        } else if (title.equalsIgnoreCase(unfavoriteText)) {
            action = FavoriteAction.UNFAVORITE;
        } else {
            return;
        }

        // Unlike startForYouUpdate, this does not check for a pending update. A new toggle
        // replaces the station's map entry, and whichever task finishes first removes that shared
        // key.
        FavoriteUpdateTask updateTask = new FavoriteUpdateTask(menuItem, stationId, stationName, stationType, listener,
                action);
        pendingTasks.put(favoriteUpdateKey(stationId), updateTask);
        updateTask.execute();

        // Unless suppressMessage is set, the session manager is handed "MyStationsFragment" with a
        // null value right after the task starts, without waiting for its result.
        if (!suppressMessage) {
            IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
        }

    }

    public void startStationDelete(String stationId, String stationName, String stationType, UiCallback listener) {
        // An earlier delete for the same station is replaced in the map but not cancelled. The
        // task constructor's ItemType.valueOf throws for an unknown type before anything is
        // recorded.
        StationDeleteTask updateTask = new StationDeleteTask(stationId, stationName, stationType, listener);
        pendingTasks.put(stationDeleteKey(stationId), updateTask);
        updateTask.execute();
    }

    /**
     * Method called to favorite or unfavorite a station, depending on the menu item's title. The started task is
     * tracked as a pending task.
     *
     * @param stationId   Live station or Custom Station ID
     * @param stationName Name of the station to Favorite/UnFavorite
     * @param stationType the station type
     * @param menuItem    the menu item
     * @param listener    A listener used to call the necessary UI updates based on the async operation results,
     *                    NULL is ok
     */
    public void toggleFavoriteById(int stationId, String stationName, String stationType, final MenuItem menuItem,
                                   UiCallback listener, boolean suppressMessage) {

        FavoriteAction action;
        final String title = menuItem.getTitle().toString();
        if (title.equalsIgnoreCase(addToFavoriteText)) {
            action = FavoriteAction.FAVORITE;
        } else if (title.equalsIgnoreCase(unfavoriteText)) {
            action = FavoriteAction.UNFAVORITE;
        } else {
            return;
        }

        // The by-id task resolves the numeric id to a saveable station before saving. The key uses
        // String.valueOf, so id 42 shares "iheartradioFavoriteUpdate-42" with the task's own
        // removal in onPostExecute.
        FavoriteUpdateTask updateTask = new FavoriteByIdUpdateTask(menuItem, stationId, stationName, stationType,
                listener, action);

        pendingTasks.put(favoriteUpdateKey(String.valueOf(stationId)), updateTask);
        updateTask.execute();

        if (!suppressMessage) {
            IHeartRadioManager.getInstance().getSessionManager().add("MyStationsFragment", null);
        }
    }

    /**
     * Called to cancel all pending network calls for updating favorites.
     */
    public void cancelAll() {
        // Every tracked task is asked to cancel with true passed. The map is then emptied, which
        // also drops lookups that were waiting on an update.
        for (BaseStationTask task : pendingTasks.values()) {
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    /**
     * Called to cancel pending network call for favorite lookup.
     *
     * @param stationId the station id
     */
    public void cancelFavoriteLookup(final String stationId) {
        // Removing the key also keeps a pending favorite update from starting this lookup later,
        // since FavoriteUpdateTask only runs lookups still present in the map.
        if (pendingTasks.containsKey(favoriteLookupKey(stationId))) {
            BaseStationTask favoriteLookUpTask = pendingTasks.get(favoriteLookupKey(stationId));
            if (favoriteLookUpTask != null) {
                favoriteLookUpTask.cancel(true);
            }
            pendingTasks.remove(favoriteLookupKey(stationId));
        }
    }

    /**
     * Reads whether the station is a preset and sets the menu item's title and enabled state to
     * match.
     */
    protected class FavoriteLookupTask extends BaseStationTask {
        private final String stationId;
        private final WeakReference<MenuItem> menuItemRef;
        private boolean isFavorite;

        public FavoriteLookupTask(MenuItem menuItem, String stationId) {
            this.menuItemRef = new WeakReference<MenuItem>(menuItem);
            this.stationId = stationId;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError favoriteResultCode = IHeartRadioError.SUCCESS;
            try {
                // An SDK failure becomes its error enum and leaves isFavorite at false, and the
                // menu item is then left untouched.
                isFavorite = controller.hasPreset(stationId);
            } catch (IHeartRadioException e) {
                favoriteResultCode = e.getIHeartRadioErrorEnum();
            }
            return favoriteResultCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            // The key is removed first on every outcome, so a later startFavoriteLookup for this
            // station registers and runs normally.
            pendingTasks.remove(favoriteLookupKey(stationId));

            if (result == IHeartRadioError.SUCCESS) {
                MenuItem item = menuItemRef.get();
                if (item != null) {
                    // A favorite station gets unfavoriteText, so the next toggle removes it.
                    // Otherwise it gets addToFavoriteText, so the next toggle adds it.
                    item.setEnabled(true);
                    item.setTitle(isFavorite ? unfavoriteText
                            : addToFavoriteText);
                    // When this task saw no preset, the state is queried again through isFavorite.
                    // If that now reports a preset, the station goes through deleteStation, and
                    // any exception there is only printed.
                    if (!isFavorite) {
                        try {
                            if (isFavorite(stationId)) {
                                deleteStation(stationId);
                            }
                        } catch (IHeartRadioException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Lookup variant for int ids, in which a non-blank label from getLabel counts as favorited.
     */
    protected class StationNameLookupTask extends BaseStationTask {

        private final int stationIdValue;
        private final WeakReference<MenuItem> menuItemRef;
        private String stationName;

        public StationNameLookupTask(MenuItem menuItem, int stationId) {
            this.menuItemRef = new WeakReference<MenuItem>(menuItem);
            this.stationIdValue = stationId;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError favoriteResultCode = IHeartRadioError.SUCCESS;

            try {
                stationName = controller.getLabel(stationIdValue);
            } catch (IHeartRadioException e) {
                favoriteResultCode = e.getIHeartRadioErrorEnum();
            }
            return favoriteResultCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            pendingTasks.remove(favoriteLookupKey(String.valueOf(stationIdValue)));

            if (result == IHeartRadioError.SUCCESS) {
                MenuItem item = menuItemRef.get();
                if (item != null) {

                    item.setEnabled(true);
                    if (stationName != null) {
                        // A label of "  " trims to length 0 and gives addToFavoriteText. A null
                        // label leaves the title as it was, although the item is still enabled.
                        item.setTitle(stationName.trim().length() > 0 ? unfavoriteText
                                : addToFavoriteText);
                    }
                }
            }
        }
    }

    /**
     * Queries isSettingSet with the station id and its type's value. On a true answer it tells the
     * user the station left the For You list and calls the listener's onShow.
     */
    protected class ForYouUpdateTask extends BaseStationTask {
        protected final String stationId;
        protected ItemType stationType;
        protected final String stationName;
        protected final WeakReference<UiCallback> listenerRef;
        protected boolean updated = false;

        public ForYouUpdateTask(String id, String type, String name, UiCallback listener) {

            this.stationId = id;
            this.stationType = ItemType.valueOf(type);
            this.stationName = name;
            this.listenerRef = new WeakReference<UiCallback>(listener);
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError resultCode = IHeartRadioError.SUCCESS;

            try {
                // updated stays false on failure, so the success branch below needs both the
                // SUCCESS code and a true answer.
                updated = controller.isSettingSet(stationId, stationType.getValue
                        ());

            } catch (IHeartRadioException e) {
                resultCode = e.getIHeartRadioErrorEnum();
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            // Errors and a false answer end silently once the key is cleared.
            pendingTasks.remove(forYouUpdateKey(stationId));

            if (result == IHeartRadioError.SUCCESS && updated) {
                final UiCallback listener = listenerRef.get();
                Context context = contextRef.get();

                if (context != null) {
                    Toast.makeText(context, removedFromForYouText, Toast.LENGTH_SHORT).show();
                }

                if (listener != null) {
                    listener.onShow();
                }

            }
        }
    }

    /**
     * Saves or removes a favorite through saveSearch and reports the outcome through toasts, the
     * listener and a local broadcast. FavoriteByIdUpdateTask overrides only doInBackground and
     * reuses this completion handling.
     */
    protected class FavoriteUpdateTask extends BaseStationTask {
        protected final String stationId;
        protected ItemType stationType;

        protected final String stationName;

        protected final WeakReference<UiCallback> listenerRef;
        protected final WeakReference<MenuItem> menuItemRef;
        protected boolean updated;
        /**
         * Filled only when the SDK throws. The failure toast then prefers the first entry's
         * description.
         */
        protected com.solrovia.playfi.sdk.iheartradio.Error[] errors;
        protected final FavoriteAction action;

        public FavoriteUpdateTask(MenuItem menuItem, String stationId, String stationName, String stationType,
                                  UiCallback listener, FavoriteAction action) {
            this.menuItemRef = new WeakReference<MenuItem>(menuItem);
            this.stationId = stationId;
            this.stationName = stationName;
            this.action = action;
            // ItemType.valueOf throws when the type string names no constant, so callers must pass
            // an exact constant name.
            this.stationType = ItemType.valueOf(stationType);
            this.listenerRef = new WeakReference<UiCallback>(listener);
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError favoriteResultCode = IHeartRadioError.SUCCESS;

            try {
                // The same saveSearch call serves both actions; action only chooses the toast
                // wording at completion.
                updated = controller.saveSearch(stationId, stationName, stationType);

            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                favoriteResultCode = e.getIHeartRadioErrorEnum();
            }

            return favoriteResultCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            // After clearing its own key, this starts any lookup that startFavoriteLookup held
            // back for the station. That lookup stays in the map until it removes itself.
            pendingTasks.remove(favoriteUpdateKey(stationId));
            if (pendingTasks.containsKey(favoriteLookupKey(stationId))) {
                BaseStationTask favoriteLookUpTask = pendingTasks.get(favoriteLookupKey(stationId));
                if (favoriteLookUpTask != null) {
                    favoriteLookUpTask.execute();
                }
            }

            if (result == IHeartRadioError.SUCCESS) {
                final UiCallback listener = listenerRef.get();
                Context context = contextRef.get();

                if (action == FavoriteAction.UNFAVORITE) {
                    // The toast appears only when the SDK reported a change. The listener and
                    // broadcast below still run on every SUCCESS, even when updated is false.
                    if (context != null && updated) {
                        Toast.makeText(context, removedFromFavoriteText, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (context != null && updated) {
                        Toast.makeText(context, addedToFavoriteText, Toast.LENGTH_SHORT).show();
                    }
                }

                if (listener != null) {
                    listener.onHide();
                }

                // Receivers registered for this action on the same LocalBroadcastManager learn
                // that favorites changed. The intent carries no station data.
                if (broadcaster != null) {
                    Intent i = new Intent();
                    i.setAction("com.solrovia.playfi.iheart.station_favorite_update");
                    broadcaster.sendBroadcast(i);
                }

            } else if (result == IHeartRadioError.IHEARTRADIO_FAVORITE_SIZE_EXCEEDED) {
                Toast.makeText(contextRef.get(), favoriteSizeExceededText, Toast.LENGTH_SHORT).show();
            } else {
                final Context context = contextRef.get();
                if (context != null) {
                    // Concatenating with "" turns the enum's toString text into the fallback
                    // message, used when no SDK error array was captured.
                    String errorStr = result + "";
                    Toast.makeText(context, errors != null ? errors[0].getDescription() : errorStr, Toast
                            .LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Favorites a station known only by an int id. It first looks the id up according to its type,
     * then saves what the lookup returns, which can carry a different id and type.
     */
    protected class FavoriteByIdUpdateTask extends FavoriteUpdateTask {
        private int stationIdValue;

        public FavoriteByIdUpdateTask(MenuItem menuItem, int stationId, String stationName, String stationType,
                                      UiCallback listener,
                                      FavoriteAction action) {
            super(menuItem, String.valueOf(stationId), stationName, stationType, listener, action);
            stationIdValue = stationId;
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError favoriteResultCode = IHeartRadioError.SUCCESS;

            try {
                // stationType is rewritten to the type actually saved. onPostExecute does not read
                // it, so the change only affects the saveSearch call.
                switch (stationType) {
                    case LR:
                    case LRRM:
                    case DL:
                        // For these three types the id is checked through the genre lookup. Only a
                        // result without errors leads to saving the numeric id as an LR entry;
                        // otherwise updated stays false.
                        LiveRadioDataSet ls = controller.getLiveRadiosByGenre(stationIdValue,
                                stationName);
                        if (ls != null && ls.getErrors() == null) {
                            stationType = ItemType.LR;
                            updated = controller.saveSearch(String.valueOf(stationIdValue), stationName,
                                    stationType);
                        }
                        break;

                    case PODCAST:
                        TalkStationDataSet ts = null;
                        // A talk-station lookup failure is caught here rather than by the outer
                        // catch. The task therefore returns SUCCESS with updated false, so
                        // completion runs onHide and the broadcast without an added toast, and the
                        // failure toast below is the only error the user sees.
                        boolean exception = false;
                        try {
                            ts = controller.getTalkStations(stationIdValue, false);
                        } catch (IHeartRadioException e) {
                            exception = true;
                            e.printStackTrace();
                        }

                        if (!exception) {
                            // Only the first talk station returned is saved, as CT under its own
                            // id and name, not the id and name passed in.
                            if (ts != null && ts.getErrors() == null
                                    && ts.getTalkStations() != null
                                    && ts.getTalkStations().length > 0) {
                                stationType = ItemType.CT;
                                updated = controller.saveSearch(ts.getTalkStations()[0]
                                        .getTalkStationId(), ts.getTalkStations()[0]
                                        .getName(), stationType);
                            }
                        } else {
                            final Context context = contextRef.get();
                            if (context != null) {
                                // This runs on a worker thread, so the toast is shown from the main
                                // thread.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, R.string.IHeartRadio_Add_To_Favorite_Failed, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                        }
                        break;
                    case ARTIST:
                        // The id goes in the first position for ARTIST, the second for TRACK and
                        // the third for FEATURED_STATION, with zeros elsewhere. In each case the
                        // first custom radio returned is saved as CR under its id, with the
                        // caller's name.
                        CustomRadioDataSet crArtist = controller.getCustomRadiosForGenre(stationIdValue, 0, 0, stationName);
                        if (crArtist != null && crArtist.getErrors() == null) {
                            if (crArtist.getCustomRadio() != null && crArtist.getCustomRadio().length > 0) {
                                stationType = ItemType.CR;
                                updated = controller.saveSearch(crArtist.getCustomRadio()[0].getId(),
                                        stationName, stationType);
                            }
                        }
                        break;
                    case TRACK:
                        CustomRadioDataSet crTrack = controller.getCustomRadiosForGenre(0, stationIdValue, 0, stationName);
                        if (crTrack != null && crTrack.getErrors() == null) {
                            if (crTrack.getCustomRadio() != null && crTrack.getCustomRadio().length > 0) {
                                stationType = ItemType.CR;
                                updated = controller.saveSearch(crTrack.getCustomRadio()[0].getId(),
                                        stationName, stationType);
                            }
                        }
                        break;
                    case FEATURED_STATION:
                        CustomRadioDataSet crFeat = controller.getCustomRadiosForGenre(0, 0, stationIdValue, stationName);
                        if (crFeat != null && crFeat.getErrors() == null) {
                            if (crFeat.getCustomRadio() != null && crFeat.getCustomRadio().length > 0) {
                                stationType = ItemType.CR;
                                updated = controller.saveSearch(crFeat.getCustomRadio()[0].getId(),
                                        stationName, stationType);
                            }
                        }
                        break;
                    // Other types save nothing and return SUCCESS with updated false, so
                    // completion runs the listener and broadcast without a toast.
                    default:
                        break;
                }
            } catch (IHeartRadioException e) {
                errors = e.getErrors();
                favoriteResultCode = e.getIHeartRadioErrorEnum();
            }
            return favoriteResultCode;
        }
    }

    /**
     * Checks the station through a type-specific SDK call. On success it shows a toast, resets the
     * listener, passes the id to setUserId and stops the stream if that station is loaded.
     */
    protected class StationDeleteTask extends BaseStationTask {
        protected final String stationId;
        protected ItemType stationType;

        protected final String stationName;

        protected final WeakReference<UiCallback> listenerRef;

        public StationDeleteTask(String stationId, String stationName, String stationType,
                                 UiCallback listener) {
            this.stationId = stationId;
            this.stationName = stationName;
            this.stationType = ItemType.valueOf(stationType);
            this.listenerRef = new WeakReference<UiCallback>(listener);
        }

        @Override
        protected IHeartRadioError doInBackground(Void... params) {
            IHeartRadioError favoriteResultCode = IHeartRadioError.SUCCESS;

            try {
                // Each fetch result is used only for its error list. A non-empty list becomes an
                // IHeartRadioException carrying the first error's code, and the catch below maps
                // it to the returned enum.
                switch (stationType) {
                    case LR:
                        LiveRadioDataSet ls = controller.getLiveRadios(stationId);
                        if (ls != null && ls.getErrors() != null && ls.getErrors().length > 0) {
                            IHeartRadioException ex = new IHeartRadioException();
                            ex.setErrorEnum(ls.getErrors()[0].getCode());
                            throw ex;
                        }
                        break;

                    case FEATURED_STATION:
                    case CR:
                        // FEATURED_STATION shares the custom-radio lookup with CR.
                        CustomRadioDataSet cr = controller.getCustomRadios(stationId);
                        if (cr != null && cr.getErrors() != null && cr.getErrors().length > 0) {
                            IHeartRadioException ex = new IHeartRadioException();
                            ex.setErrorEnum(cr.getErrors()[0].getCode());
                            throw ex;
                        }
                        break;

                    case CT:
                        CustomRadioDataSet ct = controller.getCustomRadiosByName(stationId);
                        if (ct != null && ct.getErrors() != null && ct.getErrors().length > 0) {
                            IHeartRadioException ex = new IHeartRadioException();
                            ex.setErrorEnum(ct.getErrors()[0].getCode());
                            throw ex;
                        }
                        break;

                    // Types not listed skip the check and count as SUCCESS.
                    default:
                        break;
                }
            } catch (IHeartRadioException e) {
                favoriteResultCode = e.getIHeartRadioErrorEnum();
            }
            return favoriteResultCode;
        }

        @Override
        protected void onPostExecute(IHeartRadioError result) {
            // The key is cleared on every outcome; a failure ends here with no toast or callback.
            pendingTasks.remove(stationDeleteKey(stationId));

            if (result == IHeartRadioError.SUCCESS) {
                final UiCallback listener = listenerRef.get();
                Context context = contextRef.get();

                if (context != null) {
                    Toast.makeText(context, String.format(stationDeletedText, stationName), Toast
                            .LENGTH_SHORT).show();
                }

                if (listener != null) {
                    listener.onReset();
                }

                //Remove station from favorites
                try {
                    // An exception here is only printed, so the playback check below still runs.
                    controller.setUserId(stationId);
                } catch (IHeartRadioException e) {
                    e.printStackTrace();
                }

                // Stop playback if the deleted station is the one currently playing
                PlayerManager playerFacade = PlayerManager.getInstance();
                // The zone comes from the app-level AppSession, a different class from the SDK
                // session held in controller.
                ZoneId zoneId = AppSession.getInstance().getCurrentZone();
                // Only a playing or paused custom radio or custom talk source is considered; other
                // sources keep playing even if an id matches.
                if ((playerFacade.isPlaying(zoneId) || playerFacade.isPaused(zoneId))
                        && (playerFacade.getSourceKind(zoneId) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO
                        || playerFacade.getSourceKind(zoneId) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK)) {
                    if (playerFacade
                            .getSourceKind(zoneId) == MediaSourceType.IHEARTRADIO_CUSTOM_RADIO) {
                        // The loaded radio's or talk station's id must equal the deleted id
                        // exactly, checked with contentEquals, for onStreamStopped to be called.
                        if (controller.getCustomRadio().getId()
                                .contentEquals(stationId)) {
                            controller.onStreamStopped();
                        }
                    } else if (playerFacade
                            .getSourceKind(zoneId) == MediaSourceType.IHEARTRADIO_CUSTOM_TALK
                            && controller.getTalkStation()
                            .getTalkStationId().contentEquals(stationId)) {
                        controller.onStreamStopped();
                    }
                }

            }
        }
    }
}
