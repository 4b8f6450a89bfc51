/*
 * Loads a Pandora station list on a background task, turns it into list rows, and starts playback
 * or shows the playing station when a row is clicked. Subclasses provide fetchStations and flags
 * for saved list, subtext, section headers and select mode, and these flags change row layouts and
 * click behaviour. The load task broadcasts its result. getResultCode, given an intent with the
 * ResultSet extra, caches the set in the shared PandoraViewModel and refreshes the options menu,
 * and buildItems converts a set into ListItem2 rows. Sort menu items change the PlaybackManager
 * sort order and call resetAndReload. Playback tasks report back through onComplete and
 * onPlayerEvent, which clear the task fields that block a second task.
 */
package com.solrovia.playfi.pandora.ui.station;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora.PandoraErrorMessages;
import com.solrovia.playfi.pandora.ui.FragmentNameTracker;
import com.solrovia.playfi.pandora.ui.PandoraActivity;
import com.solrovia.playfi.pandora.ui.callbacks.PlayerEventListener;
import com.solrovia.playfi.pandora.ui.callbacks.UpdateListener;
import com.solrovia.playfi.pandora.ui.tasks.CompletionCallback;
import com.solrovia.playfi.pandora.ui.tasks.LoadStationTask;
import com.solrovia.playfi.pandora.ui.tasks.PlayStationTask;
import com.solrovia.playfi.pandora.viewmodel.PandoraViewModel;
import com.solrovia.playfi.sdk.player.FileCheckError;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.pandora2.ErrorCode;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.ErrorDispatcher;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.SortOrder;
import com.solrovia.playfi.pandora2.Station2;
import com.solrovia.playfi.pandora2.StationResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class StationListFragment extends StationContextMenuFragment implements CompletionCallback,
        PlayerEventListener, UpdateListener {

    /**
     * Bundle key under which saveResults and restoreResults keep sortByDate.
     */
    private final String sortKey = "com.solrovia.playfi.pandora.sort_by_date_or_name";
    /**
     * Non-null while a select-mode LoadStationTask is outstanding; onItemClick3 starts no second
     * one until onPlayerEvent clears it.
     */
    private LoadStationTask addStationTask;
    /**
     * Same guard for PlayStationTask; set by a row click or by the auto-resume in StationLoadTask,
     * and cleared in onComplete.
     */
    private PlayStationTask playStationTask;
    private BroadcastReceiver stationReceiver;
    private AppSession sessionManager2;
    /**
     * Set true by either sort menu item and kept across state restore; while it is true, the load
     * task skips resuming the last played station.
     */
    private boolean sortByDate;
    private PlayerManager playerManager5;

    protected boolean showsSubtext() {
        return false;
    }

    protected boolean showsSectionHeaders() {
        return false;
    }

    protected boolean isSelectMode() {
        return false;
    }

    /**
     * Called on the background thread inside StationLoadTask; the code of any ErrorCodeException
     * becomes the task result.
     */
    protected abstract StationResultSet fetchStations() throws ErrorCodeException;

    final void resetAndReload() {
        // Clearing the cached set makes getSavedResult return null and switches
        // onCreateOptionsMenu to the create/sign-out menu until getResultCode stores a new set and
        // invalidates the menu again.
        FragmentActivity activity = getActivity();
        ((PandoraViewModel) viewModel).stationList = null;
        if (activity != null) {
            activity.supportInvalidateOptionsMenu();
        }
        reloadListView();
    }

    /**
     * True after a fresh start from onPlayerEvent, false when the clicked station was already
     * playing.
     */
    private void showNowPlaying(boolean isNewPlayback) {
        Intent intent = new Intent("com.solrovia.playfi.pandora.now_playing_fragment");
        intent.putExtra("com.solrovia.playfi.pandora.is_new_playback", isNewPlayback);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in createContentView, so each built view registers exactly
        // one receiver.
        getBroadcastManager().unregisterReceiver(stationReceiver);
        super.onDestroyView();
    }

    @Override
    protected Object getSavedResult() {
        // Returns the set cached in the view model, or null after resetAndReload.
        return ((PandoraViewModel) viewModel).stationList;
    }

    @Override
    protected int getDefaultLimit() {
        return 100;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return PandoraViewModel.class;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int limit, int offset) {
        // Limit and offset are not passed on, so each load returns whatever fetchStations produces
        // in one task.
        return new StationLoadTask();
    }

    private class StationLoadTask extends PriorityTask<Void, Void, ErrorCode> {
        /**
         * Written by doInBackground and read by onPostExecute on the UI thread once the task
         * finishes.
         */
        private StationResultSet stationSet;

        @Override
        protected ErrorCode doInBackground(Void... params) {
            try {
                stationSet = fetchStations();
            } catch (ErrorCodeException e) {
                return e.getError();
            }
            return ErrorCode.SUCCESS;
        }

        @Override
        protected void onPostExecute(ErrorCode result) {
            // SUCCESS with a null set does not take this branch: it falls to the last else, which
            // broadcasts the first action with no error extra because the result equals SUCCESS.
            if (result == ErrorCode.SUCCESS && stationSet != null) {
                // For the saved list, a null or zero-length station array routes to the
                // no-saved-stations screen instead of broadcasting the set.
                if (isSavedStations() && (stationSet.getStations() == null || stationSet.getStations().length == 0)) {
                    Intent intent = new Intent("com.solrovia.playfi.pandora.no_saved_stations_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                } else {
                    // Start the last played station again when nothing is playing in the zone
                    if (isSavedStations() && !sortByDate && (stationSet.getStations() != null) && !PlaybackManager.getInstance().isPlaying()) {

                        // Resumes only when a lastStationId preference exists and the current zone
                        // is neither paused nor playing; the station is matched by token, and the
                        // playStationTask guard starts at most one task even if several tokens
                        // match.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getThemedContext());
                        String stationID = prefs.getString("lastStationId", null);

                        if (stationID != null && !playerManager5.isPaused(sessionManager2.getCurrentZone()) && !playerManager5.isPlaying(sessionManager2.getCurrentZone()))
                            for (Station2 temp : stationSet.getStations()) {
                                if (temp != null && stationID.equals(temp.getToken())) {
                                    if (playStationTask == null) {
                                        playStationTask = new PlayStationTask(true, temp, getBroadcastManager(), StationListFragment.this);
                                        playStationTask.execute();
                                    }
                                }
                        }
                    }

                    // Every successful load goes out as a single page with NoMoreData set to true.
                    Intent intent = new Intent();
                    intent.setAction(getSecondActionName());
                    intent.putExtra("ResultSet", stationSet);
                    intent.putExtra("NoMoreData", true);
                    getBroadcastManager().sendBroadcast(intent);
                }
            } else if (result == ErrorCode.CONNECTION_TIMEOUT ||
                    result == ErrorCode.LICENSING_RESTRICTIONS ||
                    result == ErrorCode.USER_NOT_ACTIVE ||
                    result == ErrorCode.ERROR_DEVICE_DISABLED) {
                // These four codes go to ErrorDispatcher with the playback callback instead of the
                // list's own error broadcast.
                ErrorDispatcher.getInstance().postError(result, PlaybackManager.getInstance().getCallback());
            } else {
                // Every remaining code goes out on the first action, with the error enum under the
                // same key that handleBroadcast reads to choose its toast.
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                if (result != ErrorCode.SUCCESS) {
                    intent.putExtra("com.solrovia.playfi.pandora.extra.error_code_enum", result);
                }
                getBroadcastManager().sendBroadcast(intent);
            }

        }
    }

    public boolean isStationListEmpty() {
        // Reports false while a background task is running, even if nothing is cached yet;
        // otherwise it is empty when the cached set is null or its array is null or of length 0.
        return !hasBackgroundTask() ? ((PandoraViewModel) viewModel).stationList == null ||
                ((PandoraViewModel) viewModel).stationList.getStations() == null ||
                ((PandoraViewModel) viewModel).stationList.getStations().length == 0 : false;
    }

    @Override
    public void onAttach(Context context) {
        Logger.debug(getLogTag(), "onAttach this [" + this + "]");
        super.onAttach(context);
        playerManager5 = PlayerManager.getInstance();
        sessionManager2 = AppSession.getInstance();
    }

    /**
     * Runs when a PlayStationTask given this fragment as callback finishes; only in
     * recently-played order does it register with FragmentNameTracker, and that entry lets
     * onUpdate reload later.
     */
    @Override
    public void onComplete() {
        if (PlaybackManager.getInstance().getSortOrder() == SortOrder.SORT_RECENTLY_PLAYED) {
            FragmentNameTracker.getInstance().addStationsListFragment();
        }
        // Clearing the guard lets the next row click start a new PlayStationTask.
        if (playStationTask != null)
            playStationTask = null;
    }

    @Override
    public void onUpdate() {
        // Reloads only when the tracker had an entry to remove, so an update with no registered
        // entry leaves the list as it is.
        if (FragmentNameTracker.getInstance().removeStationsListFragment()) {
            resetAndReload();
        }

    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        // True only when the current zone is playing or paused on Pandora media, a queue token
        // exists, and the row's token matches it ignoring case.
        boolean isPlaying = false;
        if ((playerManager5.isPlaying(sessionManager2.getCurrentZone()) || playerManager5.isPaused(sessionManager2.getCurrentZone())) &&
                playerManager5.getSourceKind(sessionManager2.getCurrentZone()) == MediaSourceType.PANDORA_MEDIA &&
                PlaybackManager.getInstance().getQueue() != null && PlaybackManager.getInstance().getQueue().getToken() != null) {
            if (item.getData() instanceof Station2) {
                Station2 tempStation2 = (Station2) item.getData();
                if (tempStation2.getToken() != null && tempStation2.getToken().equalsIgnoreCase(PlaybackManager.getInstance().getQueue().getToken())) {
                    isPlaying = true;
                }
            }
        }
        return isPlaying;
    }

    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        View content = super.createContentView(context, container, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.pandora.delete_station_success");
        intentFilter.addAction("com.solrovia.playfi.pandora.rename_station_success");
        // A new receiver is built each time the content view is created; onDestroyView unregisters
        // it.
        stationReceiver = new StationEventReceiver(this);
        getBroadcastManager().registerReceiver(stationReceiver, intentFilter);
        return content;
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The message comes from PandoraErrorMessages keyed by the enum's code; a missing or null
        // extra falls back to the generic load-failure text.
        if (intent != null && intent.hasExtra("com.solrovia.playfi.pandora.extra.error_code_enum") && intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum") != null) {
            ErrorCode errorCode = (ErrorCode) intent.getSerializableExtra("com.solrovia.playfi.pandora.extra.error_code_enum");
            Toast.makeText(getThemedContext(), PandoraErrorMessages.MESSAGES.get(errorCode.getCode()), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getThemedContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object results) {
        if (!(results instanceof StationResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than PandoraStationResultSet");
        }

        List<ListItem2> objectList = new ArrayList<>();
        StationResultSet resultSet = (StationResultSet) results;

        if (resultSet.getStations() != null && resultSet.getStations().length > 0) {
            for (Station2 item : resultSet.getStations()) {
                if (item != null) {
                    // Header entries become disabled header rows only when section headers are on;
                    // three known names map to localized titles and any other name is shown as it
                    // is.
                    if (showsSectionHeaders() && item.isHeader()) {
                        ListItem2 listItem2 = new ListItem2(ListItemType.LIST_ITEM_HEADER);

                        if (item.getName().equalsIgnoreCase("artists")) {
                            listItem2.setTitle((CharSequence) getString(R.string.Artists));
                        } else if (item.getName().equalsIgnoreCase("songs")) {
                            listItem2.setTitle((CharSequence) getString(R.string.Tracks));
                        } else if (item.getName().equalsIgnoreCase("genreStations")) {
                            listItem2.setTitle((CharSequence) getString(R.string.Genres));
                        } else {
                            listItem2.setTitle((CharSequence) item.getName());
                        }

                        listItem2.setEnabled(false);
                        objectList.add(listItem2);
                    } else {
                        ListItem2 listItem2 = null;

                        // The saved list chooses among three layouts: a header entry becomes the
                        // shuffle row, a shared station gets the shared icon and shared menu, and
                        // any other station gets the standard menu.
                        if (isSavedStations()) {
                            if (item.isHeader()) {
                                listItem2 = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                                listItem2.setTitle((CharSequence) getResources().getString(R.string.Pandora_Shuffle));
                                // Falls back to the bundled shuffle icon when the StringUtils.isNotEmpty check on
                                // the art URL fails.
                                if (StringUtils.isNotEmpty(item.getImageUrl())) {
                                    listItem2.setTag(item.getImageUrl());
                                } else {
                                    listItem2.setTextColor(R.drawable.pandora_shuffle);
                                }
                            } else if (item.isShared()) {
                                listItem2 = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_ICON_PLAYICON_CONTEXT_MENU);
                                listItem2.setTitle((CharSequence) item.getName());
                                listItem2.setImageResId(R.drawable.pandora_shared_station);
                                listItem2.setGravity(R.menu.pandora_shared_stations_list_item_menu);
                                listItem2.setTag(item.getImageUrl());
                            } else {
                                listItem2 = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_CONTEXT_MENU);
                                listItem2.setGravity(R.menu.pandora_list_item_menu);
                                listItem2.setTitle((CharSequence) item.getName());
                                listItem2.setTag(item.getImageUrl());
                            }
                        } else if (showsSubtext() && item.getGenres() != null) {
                            listItem2 = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_PLAYICON);
                            listItem2.setTitle((CharSequence) item.getName());
                            String temp = "";
                            // Each genre is followed by ", ", so ["Rock","Pop"] builds "Rock, Pop,
                            // "; an empty array leaves "" of length 0, which is kept as it is.
                            for (int i = 0; i < item.getGenres().length; i++) {
                                temp += item.getGenres()[i] + ", ";
                            }
                            // Drop the trailing separator
                            listItem2.setSubtitle(temp.length() >= 2 ? temp.substring(0, temp.length() - 2) : temp);
                            listItem2.setTag(item.getImageUrl());
                        } else {
                            listItem2 = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON);
                            listItem2.setTitle((CharSequence) item.getName());
                        }

                        // Each non-header row carries its Station2, which the click, preview and
                        // context-menu handlers read back.
                        listItem2.setData(item);

                        objectList.add(listItem2);
                    }
                }
            }

        }

        return objectList;
    }

    @Override
    protected void saveResults(Bundle savedInstanceState, String key) {
        // Only sortByDate is saved here; the station set itself stays in the view model.
        savedInstanceState.putBoolean(sortKey, sortByDate);
    }

    @Override
    public void onPlayerEvent(FileCheckError error) {
        // Cleared first, so select mode can start another add whatever the outcome.
        if(null != addStationTask){
            addStationTask = null;
        }
        if (error != null) {
            // NO_ERROR registers with the tracker and opens now playing as a new playback; any
            // other error broadcasts a failure with the message resource from
            // getFileFormatErrorResId; a null error does nothing more.
            if (error == FileCheckError.NO_ERROR) {
                FragmentNameTracker.getInstance().addStationsListFragment();
                showNowPlaying(true);
            } else {
                Intent intent = new Intent();
                intent.setAction("com.solrovia.playfi.pandora.now_playing_failure");
                intent.putExtra("com.solrovia.playfi.pandora.extra.error_code", PandoraActivity.getFileFormatErrorResId(error));
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int pos, long rowId, ListItem2 listItem) {
        if (listItem.getData() instanceof Station2) {
            Station2 myStation2 = (Station2) listItem.getData();

            // Select mode adds the station through LoadStationTask with the application context,
            // rather than playing it.
            if (isSelectMode()) {
                if (addStationTask == null) {
                    addStationTask = new LoadStationTask(getThemedContext().getApplicationContext(), getBroadcastManager(), this);
                    addStationTask.execute(myStation2);
                }
            } else {
                boolean tempIsPlaying = false;
                Station2 tempPlayingStation2 = PlaybackManager.getInstance().getQueue();
                // The clicked station counts as current when a queue exists, the zone is paused or
                // playing Pandora media, and the tokens match ignoring case; then now playing is
                // shown without restarting.
                if (tempPlayingStation2 != null &&
                        (playerManager5.isPaused(sessionManager2.getCurrentZone()) || playerManager5.isPlaying(sessionManager2.getCurrentZone())) &&
                        playerManager5.getSourceKind(sessionManager2.getCurrentZone()) == MediaSourceType.PANDORA_MEDIA &&
                        tempPlayingStation2.getToken().equalsIgnoreCase(myStation2.getToken())) {
                    tempIsPlaying = true;
                }

                if (tempIsPlaying) {
                    showNowPlaying(false);
                } else {
                    // A click while a PlayStationTask is still pending is ignored until onComplete
                    // clears the field.
                    if (playStationTask == null) {
                        playStationTask = new PlayStationTask(true, myStation2, getBroadcastManager(), this);
                        playStationTask.execute();
                    }
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // At most one item is disabled per call: with recently-played order the sort-by-date item
        // is disabled, and the name check runs only if that first test fails.
        if (menu.findItem(R.id.action_sort_by_date) != null && PlaybackManager.getInstance().getSortOrder().equals(SortOrder.SORT_RECENTLY_PLAYED)) {
            menu.findItem(R.id.action_sort_by_date).setEnabled(false);
        } else if (menu.findItem(R.id.action_sort_by_name) != null && PlaybackManager.getInstance().getSortOrder().equals(SortOrder.SORT_ALPHABETICALLY)) {
            menu.findItem(R.id.action_sort_by_name).setEnabled(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated without a parent; the cast below relies on the layout's root being a TextView.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(R.string.No_Content_Found);
        return emptyView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_by_name:
                PlaybackManager.getInstance().setSortOrder(SortOrder.SORT_ALPHABETICALLY);
                sortByDate = true;
                resetAndReload();
                return true;

            case R.id.action_sort_by_date:
                PlaybackManager.getInstance().setSortOrder(SortOrder.SORT_RECENTLY_PLAYED);
                sortByDate = true;
                resetAndReload();
                return true;

            case R.id.menu_create_station:
                Intent createStationIntent = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
                getBroadcastManager().sendBroadcast(createStationIntent);
                return true;

            case R.id.menu_browse_genres:
                Intent browseGenresIntent = new Intent("com.solrovia.playfi.pandora.genre_stations_fragment");
                getBroadcastManager().sendBroadcast(browseGenresIntent);
                return true;

            case R.id.action_sign_out:
                // Sign-out broadcasts only when the feature is enabled, but it returns true either
                // way so the selection is consumed.
                if (!AppSession.isFeatureDisabled()) {
                    Intent intent = new Intent();
                    intent.setAction("com.solrovia.playfi.pandora.logout_dialog_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        sortByDate = savedInstanceState.getBoolean(sortKey);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu depends on whether a set is cached, and resetAndReload and getResultCode
        // invalidate it so this runs again after the cache changes.
        if (isSavedStations() && ((PandoraViewModel) viewModel).stationList != null) {
            inflater.inflate(R.menu.pandora_stations_list, menu);
        } else {
            inflater.inflate(R.menu.pandora_create_station_signout_options_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Returns the station count, such as 12 for a set of 12, and 0 when the extra is not a
        // StationResultSet or its array is null.
        int resultCount = 0;
        if (intent.getSerializableExtra("ResultSet") instanceof StationResultSet) {
            StationResultSet resultSet = (StationResultSet) intent.getSerializableExtra("ResultSet");
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }
            ((PandoraViewModel) viewModel).stationList = resultSet;
            if (resultSet.getStations() != null) {
                resultCount = resultSet.getStations().length;
            }
        }
        return resultCount;
    }
}
