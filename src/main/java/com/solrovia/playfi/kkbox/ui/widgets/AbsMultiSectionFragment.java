/*
 * Base fragment for the KKBOX multi-section station screen. The task-binding base configures an
 * AsyncLoaderTask through SelectionListener setters; the task calls back into the subclass's
 * fetchResults and broadcasts the resulting KkboxStationSelection. getResultCode stores that
 * selection in the shared KKBoxViewModel, and buildItems turns it into a mood-station section
 * followed by a genre section. Tapping a station starts radio playback or opens now playing, and
 * tapping a genre broadcasts a request for the genre screen. The context action toggles favorites
 * through the manager or a confirmation dialog, and a local removal receiver lives from
 * createContentView until onDestroyView.
 */
package com.solrovia.playfi.kkbox.ui.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.AlertDialogFragment;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.KkboxStationSelection;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.SessionListener;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.TaskBindingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsMultiSectionFragment extends TaskBindingFragment implements MultiSectionResultProvider, SessionListener, AsyncTaskExecutorService.TaskCallback


{

    /**
     * buildGenreItems adds genre rows only for TYPE_RADIO, so any other section type would get the
     * genre header with no rows beneath it.
     */
    public enum SectionType {
        TYPE_RADIO,
    }

    protected KkboxManager kkboxManager;
    protected boolean incrementalLoading;
    /**
     * playbackManager and playerState are set in onAttach and used by onItemPreview and startTrack
     * to inspect the current zone.
     */
    private PlayerManager playbackManager;
    private AppSession playerState;
    private BroadcastReceiver favoriteRemovedReceiver;

    // Accessors
    private KkboxStationSelection getResultSet() {
        // The station selection cached in the shared view model; it is null until a load succeeds
        // and after setResultSet(null).
        return ((KKBoxViewModel) viewModel).libraryData;

    }

    protected abstract SectionType getSectionType();

    //Helper methods

    private void launchNowPlayingStation() {
        // Sent when the tapped station is already the one playing, so the tap opens now playing
        // instead of restarting playback.
        Intent launchIntent = new Intent("com.solrovia.playfi.kkbox.launch_now_playing_station_fragment");
        launchIntent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(launchIntent);
    }


    // Life cycle methods
    @Override
    public void onAttach(Context activity) {
        Logger.debug(getLogTag(), "onAttach this [" + this + "]");
        /* Called when the fragment attaches to the activity */
        super.onAttach(activity);
        playbackManager = PlayerManager.getInstance();
        playerState = AppSession.getInstance();

        kkboxManager = KkboxManager.getInstance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in createContentView, where this receiver is also created.
        getBroadcastManager().unregisterReceiver(favoriteRemovedReceiver);
    }


    @Override
    protected void handleBroadcast(Intent intent) {
        // Re-labels the incoming intent as a generic load failure and re-sends it with its extras.
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    /*
    This can be overridden if the View type used is not the default one or the only one
     */
    @Override
    protected int getViewTypeCount2() {
        // Rows use StationType ordinals (header, mood, genre) as their view types, so this count
        // covers them only while those constants are declared before TYPE_INVALID.
        return PlayfiAppCredentials.StationType.TYPE_INVALID.ordinal();
    }

    @Override
    protected boolean onItemContextOpen(ListItem2 item, int position) {
        Station selectedStation;
        // A row without data goes straight to the superclass.
        if ((selectedStation = (Station) item.getData()) != null) {
            // A favorite is not removed here: a confirmation dialog is requested by broadcast with
            // the station id and name, and the method returns true without calling the superclass.
            if (selectedStation.isFavorite()) {
                Intent intent = new Intent();
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", selectedStation.getId());
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", selectedStation.getName());
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", String.format(getString(R.string.KKBOX_Remove_Favorite_Message), selectedStation.getName()));
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getActivity().getString(R.string.Yes).toUpperCase());
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", getActivity().getString(R.string.No).toUpperCase());
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", AlertDialogFragment.AlertType.REMOVE_FAVORITE);
                intent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
                getBroadcastManager().sendBroadcast(intent);
                return true;
            } else {                                                          // not a favorite : should save as favorite
                // On success the cached selection is dropped and the list reloads, so the rebuilt
                // rows query isStationSaved again and show the new favorite icon.
                if (kkboxManager.addStation(selectedStation.getId(), selectedStation.getName(), selectedStation.getCategory())) {
                    Toast.makeText(getThemedContext(), String.format(getString(R.string.KKBox_Saved_Favorite), selectedStation.getName()), Toast.LENGTH_SHORT).show();
                    setResultSet(null);
                    reloadListView();
                } else {
                    Toast.makeText(getThemedContext(), getString(R.string.Adding_Favorite_Failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The add path, whether it succeeds or fails, falls through to the superclass, unlike the
        // remove path.
        return super.onItemContextOpen(item, position);
    }

    @Override
    public void onSessionChanged() {
        cancelTask();
    }

    @Override
    protected Object getSavedResult() {
        return getResultSet();
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AsyncLoaderTask.class;
    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        if (item.getData() instanceof Station) {
            Station selectingStation = (Station) item.getData();
            // True only when the current zone is playing or paused a KKBOX radio source whose
            // station id matches this row; for any other row, or non-station data, the result is
            // false.
            if ((playbackManager.isPlaying(playerState.getCurrentZone()) || playbackManager.isPaused(playerState.getCurrentZone()))
                    && playbackManager.getSourceKind(playerState.getCurrentZone()) == MediaSourceType.KKBOX_RADIO
                    && kkboxManager.getStation() != null && selectingStation.getId().equals(kkboxManager.getStation().getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Object getTaskParams() {
        TrackListParameter trackListParameter = new TrackListParameter();
        // The fragment itself is the MultiSectionResultProvider. AsyncLoaderTask calls its
        // fetchResults from the background thread, which is how subclasses such as
        // RadioStationsFragment supply data.
        trackListParameter.setMultiSectionResultProvider(this);
        return trackListParameter;
    }

    @Override
    protected Object getTaskInput() {
        // This must remain a KkboxManager, because AsyncLoaderTask.onItemChanged casts the value
        // it receives to that type.
        return KkboxManager.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }


    @Override
    protected View createContentView(Context context, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrovia.playfi.kkbox.remove_favorite");
        // A new receiver is registered each time the content view is built; onDestroyView
        // unregisters it.
        favoriteRemovedReceiver = new FavoriteRemovedReceiver(this);
        getBroadcastManager().registerReceiver(favoriteRemovedReceiver, intentFilter);
        return super.createContentView(context, container, savedInstanceState);
    }

    @Override
    protected boolean onItemDragStart(ListItem2 item, int position) {
        return true;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // Replaces the cached selection outright instead of merging pages; the returned count is
        // its getItemCount, or 0 when the extra is missing.
        setResultSet((KkboxStationSelection) intent.getSerializableExtra("ResultSet"));
        return getResultSet() != null ? getResultSet().getItemCount() : 0;
    }

    /**
     * Creates the empty {@link View} (using the given inflater)
     * that will be shown when the list is empty.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        final View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView text = (TextView) v;
        text.setText(R.string.Tidal_No_Tracks_Found);
        return v;
    }


    @Override
    protected int getDefaultLimit() {
        // One large request of 300, and the loader marks every success as the last page.
        return 300;
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {

    }

    @Override
    protected void saveResults(Bundle outState, String key) {

    }


    @Override
    protected String getTaskTag() {
        return null;
    }


    @Override
    protected List<ListItem2> buildItems(Object results) {
        final ArrayList<ListItem2> items = new ArrayList<>();
        // Mood stations come first and genre rows follow; each section gets a header only when it
        // has entries.
        if (results != null) {
            KkboxStationSelection kkboxStationSelection = (KkboxStationSelection) results;
            StationDataSet stationDataSet = kkboxStationSelection.getStationData();

            ArrayList<String> userGenreStations = kkboxStationSelection.getFavoriteIds();
            items.addAll(buildStationItems(stationDataSet));
            items.addAll(buildGenreItems(userGenreStations));
        }
        return items;
    }


    void setResultSet(KkboxStationSelection itemSet) {
        ((KKBoxViewModel) viewModel).libraryData = itemSet;

    }

    private ArrayList<ListItem2> buildStationItems(StationDataSet stationDataSet) {
        ArrayList<ListItem2> items = new ArrayList<>();
        // The header is added before the first station, so an empty or null station array produces
        // no header at all.
        boolean isHeaderAdded = false;

        if (stationDataSet != null && stationDataSet.getStations() != null) {
            Station[] stations = stationDataSet.getStations();
            for (Station station : stations) {
                boolean isFavorite = true;
                if (!isHeaderAdded) {
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER, PlayfiAppCredentials.StationType.TYPE_HEADER.ordinal());
                    item.setEnabled(false);
                    item.setTitle(getString(R.string.Mood_Stations).toUpperCase(Locale.getDefault()));
                    items.add(item);
                    isHeaderAdded = true;
                }
                String stationName = station.getName();
                String stationId = station.getId();
                String stationImageURl = ImageUtility.getImageUrl(station.getImages(), ImageSize.SMALL);
                Logger.debug(getLogTag(), "MOOD Station id = " + stationId + " \t StationImageURl = " + stationName + " \t StationImageURl = " + stationImageURl);

                ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_ICON, PlayfiAppCredentials.StationType.TYPE_MOOD_STATION.ordinal());
                // The saved state decides both the icon and the Station's favorite flag, which
                // onItemContextOpen later reads to choose between adding and removing.
                if (kkboxManager.isStationSaved(stationId)) {
                    item.setImageResId(R.drawable.kk_list_icon_favorite_on);
                } else {
                    item.setImageResId(R.drawable.kk_list_icon_favorite_off);
                    isFavorite = false;
                }
                item.setTag(stationImageURl);
                item.setPosition(R.style.Theme_KKBox);
                item.setTitle(stationName);
                station.setFavorite(isFavorite);
                item.setData(station);
                items.add(item);
            }
        }
        return items;

    }

    /**
     * Each string in the selection's favorite id list becomes a genre row titled with that string.
     */
    private ArrayList<ListItem2> buildGenreItems(ArrayList<String> totalStationData2) {
        ArrayList<ListItem2> items = new ArrayList<>();

        if (totalStationData2 != null) {
            boolean isGenreHeaderAdded = false;
            SectionType sType = getSectionType();

            for (String userGenreStation : totalStationData2) {
                if (isGenreHeaderAdded == false) {
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_HEADER, PlayfiAppCredentials.StationType.TYPE_HEADER.ordinal());
                    item.setTitle(getString(R.string.Genre_Stations).toUpperCase(Locale.getDefault()));
                    items.add(item);
                    isGenreHeaderAdded = true;
                }

                if (sType == SectionType.TYPE_RADIO) {
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT, PlayfiAppCredentials.StationType.TYPE_GENRE_STATION.ordinal());
                    item.setTitle(userGenreStation);
                    item.setPosition(R.style.Theme_KKBox);
                    // Wrapping the name in a CategoryItem lets onItemClick3 tell genre rows from
                    // station rows by data type.
                    item.setData(new CategoryItem(userGenreStation));
                    items.add(item);
                }
            }
        }
        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> adapterView, View view, int index, long id, ListItem2 item) {
        Object data = item.getData();

        Intent intent = null;

        // Any other data type leaves intent null, so nothing is broadcast.
        if (data instanceof Station) {
            startTrack(item);
        } else if (data instanceof CategoryItem) {
            CategoryItem categoryItem = (CategoryItem) data;
            intent = new Intent();
            // The key must match the one GenreStationsFragment reads in onCreate.
            intent.putExtra("com.solrovia.playfi.kkbox.extra.category.name", categoryItem.getCategoryName());
            intent.setAction("com.solrovia.playfi.kkbox.gener_station_fragment");
        }

        if (intent != null) {
            getBroadcastManager().sendBroadcast(intent);
        }
    }


    @Override
    public boolean onResult(String action, Intent sourceIntent) {
        Logger.error(getLogTag(), "onIncrementalLoadFailure");
        return true;
    }

    @Override
    public void onTaskCanceled(String action) {
        Logger.error(getLogTag(), "onIncrementalLoadCanceled");
        // A cancelled load clears the incremental-loading flag.
        incrementalLoading = false;
    }

    @Override
    public int onResultSet(String action, Object results, Intent sourceIntent, boolean firstLoad) {
        return 0;
    }

    protected void startTrack(ListItem2 excluded) {
        // The row data must be a Station when present, because it is cast without a type check.
        // For example, with station X playing as KKBOX radio in the current zone, tapping X opens
        // now playing while tapping Y starts Y.
        if (excluded.getData() != null) {
            boolean selectingAlreadyPlayingStation = false;
            Station selectingStation = (Station) excluded.getData();

            if ((playbackManager.isPlaying(playerState.getCurrentZone()) || playbackManager.isPaused(playerState.getCurrentZone()))
                    && playbackManager.getSourceKind(playerState.getCurrentZone()) == MediaSourceType.KKBOX_RADIO
                    && kkboxManager.getStation() != null && selectingStation.getId().equals(kkboxManager.getStation().getId())) {
                selectingAlreadyPlayingStation = true; // Playing station is selected for playback

            }
            Logger.debug(getLogTag(), "startTrack - selectingAlreadyPlayingStation: " + selectingAlreadyPlayingStation);
            if (!selectingAlreadyPlayingStation) {
                playStation(selectingStation);
            } else {
                launchNowPlayingStation();
            }
        }
    }

    //  Play Station selected from list view

    private void playStation(Station station) {
        // Hands the station to KKBoxSingleton as a RADIO playback request, passing this fragment's
        // broadcast manager.
        KKBoxSingleton.getInstance().startPlayback(getBroadcastManager(), null, station, 0, 0, null, null, PlayfiAppCredentials.PlaybackType.RADIO, false);
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }



    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        // The fragment receives the task callbacks for result, cancel and result-set events.
        return this;
    }

    /**
     * Marker for genre rows that carries only the category name passed to the genre screen.
     */
    public static class CategoryItem {
        final String categoryName;

        public CategoryItem(String name) {
            categoryName = name;
        }

        public String getCategoryName() {
            return categoryName;
        }
    }

    /**
     * Being static, the task holds no fragment reference. Its manager, parameter, paging values,
     * action names and broadcast manager all arrive through the SelectionListener setters and must
     * be set before it runs.
     */
    public static class AsyncLoaderTask extends PriorityTask<Void, Void, KkboxErrorCode> implements SelectionListener {
        private KkboxManager manager;
        private String successAction;
        private String failureAction;
        private int count;
        private int index;
        private LocalBroadcastManager localBroadcastManager;
        private KkboxStationSelection result;
        private com.solrovia.playfi.sdk.kkbox.models.Error error;
        private TrackListParameter parameter;

        @Override
        protected KkboxErrorCode doInBackground(Void... voids) {
            // This loader treats KkboxErrorCode.SUCCESS as success, whereas the album loader
            // checks PLAYFI_KKBOX_SUCCESS.
            KkboxErrorCode success = KkboxErrorCode.SUCCESS;
            try {
                // The parameter and manager must already be set; the provider's fetchResults does
                // the actual request on this background thread.
                result = parameter.getMultiSectionResultProvider().fetchResults(manager, count, index, parameter.getParameter());
            } catch (KKBoxException e) {
                success = e.getErrorEnum();
                error = e.getError();
            }
            return success;
        }

        @Override
        protected void onPostExecute(KkboxErrorCode success) {
            if (success == KkboxErrorCode.SUCCESS) {
                Intent successIntent = new Intent();
                successIntent.setAction(successAction);
                successIntent.putExtra("ResultSet", result);
                // Every successful load is reported as the final page, matching the single
                // 300-item request.
                successIntent.putExtra("NoMoreData", true);
                localBroadcastManager.sendBroadcast(successIntent);
            } else {
                Intent failedIntent = new Intent();
                failedIntent.setAction(failureAction);
                failedIntent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", success);
                failedIntent.putExtra("com.solrovia.playfi.kkbox.error", error);
                localBroadcastManager.sendBroadcast(failedIntent);
            }
        }


        @Override
        public void onValueChanged(Object value) {
            this.parameter = (TrackListParameter) value;
        }

        @Override
        public void onManagerChanged(LocalBroadcastManager manager) {
            this.localBroadcastManager = manager;
        }

        @Override
        public void onCountChanged(int paramCount) {
            this.count = paramCount;
        }

        @Override
        public void onIndexChanged(int index) {
            this.index = index;
        }

        @Override
        public void onLabelChanged(String successAction) {
            this.successAction = successAction;
        }

        @Override
        public void onTextChanged(String text) {
            this.failureAction = text;
        }

        @Override
        public void onItemChanged(Object kkboxManager) {
            // The cast expects the KkboxManager that the fragment's getTaskInput supplies.
            this.manager = (KkboxManager) kkboxManager;
        }

    }
}
