/*
 * Shows the user's library stations page by page, starts playback when a row is tapped, and
 * toggles library membership from each row's popup menu. LoadStationsTask fetches one page off the
 * main thread and reports it as a local broadcast: success carries the result set and a
 * no-more-data flag, failure carries an error code. getResultCode takes a success intent and
 * appends its stations to the set held in the RhapsodyResultSets view model, which buildItems
 * turns into rows carrying StationItem data. onAttach must run before loads or menu actions
 * because it sets the service and library helper they use.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.rhapsody.results.RhapsodyResultSets;
import com.solrovia.playfi.rhapsody.ui.Refreshable;
import com.solrovia.playfi.rhapsody.ui.RhapsodyLibraryMenuHandler;
import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;
import com.solrovia.playfi.rhapsody.ui.search.SearchMenuBaseFragment;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyConstants;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyErrorCode;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStation;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStationResultSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

public class StationsFragment extends SearchMenuBaseFragment implements Refreshable {

    /**
     * Registered in createContentView for the library-station-removed action and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver favoriteStationRemovedReceiver;

    private RhapsodyLibraryMenuHandler libraryHelper;
    /**
     * Set in onAttach; LoadStationsTask and onTrackSelected read it, so it is null until the
     * fragment is attached.
     */
    protected RhapsodyService rhapsodyService;

    /**
     * Tells the now playing screen that the tapped station is already playing, passing the
     * same-track flag as true and the station name.
     */
    private void broadcastNowPlaying(String stationName) {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.rhapsody.radio_now_playing_fragment");
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.same_track", true);
        intent.putExtra("com.solrovia.playfi.rhapsody.extra.station_name", stationName);
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in createContentView and runs before the base class destroys
        // the view.
        getBroadcastManager().unregisterReceiver(favoriteStationRemovedReceiver);
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Reloads only when consumeUpdate reports a change for this key. Clearing the view model's
        // station set first keeps the reload from appending to the old pages.
        if (RhapsodySingleton.getInstance().getListingManager().consumeUpdate("MyMusicStationsFragment", null)) {
            setResultSet(null);
            reloadListView();
        }
    }

    @Override
    protected Object getSavedResult() {
        // Results live in the view model rather than the saved-state Bundle, so this cast relies
        // on viewModel being the RhapsodyResultSets class named by getViewModelClass.
        return ((RhapsodyResultSets) viewModel).stationResults;
    }

    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        //Determine if this should be flagged as "now playing"
        boolean isNowPlaying = false;
        // Marks a row as now playing only when all of these hold: the current zone is playing or
        // paused, its source is Rhapsody radio, a track is loaded, the row holds a StationItem, a
        // current station exists, and the ids match exactly. Any failed check leaves the result
        // false.
        if (((PlayerManager.getInstance().isPaused(AppSession.getInstance().getCurrentZone())
                || PlayerManager.getInstance().isPlaying(AppSession.getInstance().getCurrentZone()))) &&
                (PlayerManager.getInstance().getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.RHAPSODY_RADIO)) {
            //Only compare while a track is loaded
            if (RhapsodyService.getInstance().getCurrentTrack() != null) {
                if (item.getData() instanceof StationItem) {
                    //Get the potential station from the item passed in
                    StationItem stationItem = (StationItem)item.getData();
                    RhapsodyStation currentStation = RhapsodyService.getInstance().getCurrentStation();

                    //Now perform the comparison
                    if (currentStation != null) {
                        isNowPlaying = stationItem.stationId.equals(currentStation.getId());
                    }
                }
            }
        }
        return isNowPlaying;
    }

    protected RhapsodyStationResultSet getResultSet() {
        return ((RhapsodyResultSets) viewModel).stationResults;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return RhapsodyResultSets.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Stations);
    }

    @Override
    protected View createContentView(Context c, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createContentView(c, container, savedInstanceState);

        //listen for library station change
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.rhapsody.library_station_removed");
        // A new receiver is made on every content view creation, replacing the field that
        // onDestroyView unregisters.
        favoriteStationRemovedReceiver = new LibraryStationRemovedReceiver(this);
        getBroadcastManager().registerReceiver(favoriteStationRemovedReceiver, filter);

        return view;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Each page load gets its own task carrying the requested offset and limit.
        return new LoadStationsTask(offset, limit);
    }


    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        // The base attach runs first; then the service and library helper are cached for later
        // loads and menu actions.
        super.onAttach(context);
        rhapsodyService = RhapsodyService.getInstance();
        libraryHelper = RhapsodySingleton.getInstance().getTrackCache(context);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Rewrites the action of the incoming intent itself and re-sends that same object, so any
        // extras it carries go out with the load-failure action.
        intent.setAction("com.solrovia.playfi.rhapsody.on_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    /**
     * Left empty because the station pages are kept in the view model, not in the Bundle.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String resultSetKey) {
    }

    @Override
    protected void saveResults(Bundle outState, String resultSetKey) {
    }

    @Override
    protected int getResultCode(Intent intent) {
        int tracksReturned = 0;
        // Only a RhapsodyStationResultSet extra is used; anything else leaves the stored set
        // unchanged and returns 0.
        if (intent.getSerializableExtra("ResultSet") instanceof RhapsodyStationResultSet) {
            RhapsodyStationResultSet stationResultSet = (RhapsodyStationResultSet) intent.getSerializableExtra("ResultSet");
            if (getResultSet() != null) {
                // When pages are already held, builds a new set with the incoming page's offset
                // and the old stations followed by the new ones. For example, 20 held and 7
                // received gives 27 stored stations.
                RhapsodyStationResultSet rhapsodyStationResultSet = new RhapsodyStationResultSet();
                rhapsodyStationResultSet.setOffset(stationResultSet.getOffset());
                rhapsodyStationResultSet.setStations((RhapsodyStation[]) org.apache.commons.lang3.ArrayUtils.addAll(getResultSet().getStations(), stationResultSet.getStations()));
                setResultSet(rhapsodyStationResultSet);
            } else {
                setResultSet(stationResultSet);
            }
            // Returns the size of the incoming page only, not the merged total, so the example
            // above returns 7; a null stations array counts as 0.
            tracksReturned = stationResultSet.getStations() != null ? stationResultSet.getStations().length : 0;
        }
        return tracksReturned;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView tv2 = (TextView) view;
        // The layout root is cast to TextView, and the message is filled with the lower-cased
        // stations label.
        tv2.setText(String.format(getString(R.string.Rhapsody_Empty_Text_Message), getString(R.string.Rhapsody_Stations).toLowerCase()));
        return view;
    }

    @Override
    protected boolean onMenuItemSelected(PopupMenu itemMenu, MenuItem item, ListItem2 listItem2, int position) {
        //Check if the item is a "Station"
        if (listItem2.getData() instanceof StationItem) {
            //Get the station information such as the ID and name.
            StationItem stationItem = (StationItem) listItem2.getData();
            // The addToLibrary menu entry is handed to the helper along with the station id and
            // name so it can be updated when the toggle runs.
            MenuItem librayItem = itemMenu.getMenu().findItem(R.id.addToLibrary);
            if (item.getItemId() == R.id.addToLibrary) {
                libraryHelper.toggleLibraryStation(getBroadcastManager(), stationItem.stationId, stationItem.stationName, librayItem);
                return true;
            }
        }
        // Returning false for any other item or data type leaves the selection unhandled here.
        return false;
    }

    @Override
    protected void onMenuOpened(PopupMenu itemMenu, ListItem2 listItem, int position) {
        if (listItem.getData() instanceof StationItem) {
            StationItem stationItem = (StationItem)listItem.getData();
            // Opening a station's menu cancels any pending library lookup for that station id.
            libraryHelper.cancelLookup(stationItem.stationId);
        }
    }

    /**
     * Carries a row's station id and name in ListItem2 data; the outer class reads its private
     * fields directly.
     */
    private static class StationItem {

        private final String stationId;
        private final String stationName;

        public StationItem(String stationId, String stationName) {
            this.stationId = stationId;
            this.stationName = stationName;
        }
    }

    @Override
    protected List<ListItem2> buildItems(Object data) {
        // A null stations array yields an empty list, and null entries are skipped. Any data type
        // other than a station result set throws IllegalStateException.
        if (data instanceof RhapsodyStationResultSet) {
            RhapsodyStationResultSet rhapsodyStationResultSet = (RhapsodyStationResultSet)data;
            List<ListItem2> listItems = new ArrayList<>();
            RhapsodyStation[] rhapsodyStations = rhapsodyStationResultSet.getStations();
            if (rhapsodyStations != null) {
                for (RhapsodyStation rhapsodyStation : rhapsodyStations) {
                    if (rhapsodyStation != null) {
                        String stationName = rhapsodyStation.getName();
                        String stationId = rhapsodyStation.getId();
                        String artistName = rhapsodyStation.getArtists();
                        String stationDescription = rhapsodyStation.getType();
                        // The medium image URL is stored as the row's tag, and the title, label
                        // and description come from the name, artists and type.
                        String artUrl = rhapsodyStation.getImages().getMedium();

                        ListItem2 listItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_SUBTEXT_SUBTEXT_PLAYICON_CONTEXT_MENU);
                        listItem.setTitle((CharSequence) stationName);
                        listItem.setLabel(artistName);
                        listItem.setDescription(stationDescription);
                        listItem.setGravity(getItemMenuResId());
                        listItem.setTag(artUrl);
                        listItem.setData(new StationItem(stationId, stationName));
                        listItems.add(listItem);
                    }
                }
            }
            return listItems;
        } else {
            throw new IllegalStateException("getListDataSet invoked with a type other than RhapsodyStationResultSet");
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 item) {
        // Null items are ignored, so a tap on a row with no item does nothing.
        if (item != null) {
            onTrackSelected(item);
        }
    }

    private void onTrackSelected(ListItem2 listItem) {
        if (listItem.getData() instanceof StationItem) {
            //Extract the station information so that it can be passed along into the method that
            //actually registers the station to be played.
            StationItem stationItem = (StationItem) listItem.getData();

            // Determine if this was already the track selected and playing.
            // If we are playing a Rhapsody track, and the MediaSourceType is a radio station, and
            // the station we're listening to is the same station that was tapped then set the
            // variable isPlayingCurrentStation to be true. Otherwise, ensure the value is false.
            boolean isPlayingCurrentStation = false;
            // The tapped station counts as current only when the zone is playing or paused on a
            // Rhapsody radio source and the current station's id matches ignoring case. For
            // example, a current id of "ABC" matches a tapped "abc", so the now-playing broadcast
            // is sent instead of restarting playback.
            final PlayerManager playerFacade = PlayerManager.getInstance();
            if ((playerFacade.isPlaying(AppSession.getInstance().getCurrentZone()) || playerFacade.isPaused(AppSession.getInstance().getCurrentZone()))) {
                if (playerFacade.getSourceKind(AppSession.getInstance().getCurrentZone()) == MediaSourceType.RHAPSODY_RADIO) {
                    //Get the current station
                    RhapsodyStation currentStation = rhapsodyService.getCurrentStation();

                    //Perform the comparison
                    if (currentStation != null) {
                        isPlayingCurrentStation = currentStation.getId().equalsIgnoreCase(stationItem.stationId);
                    }
                }
            }
            Logger.debug(logTag, "startTrack - selectingAlreadyPlayingTrack: " + isPlayingCurrentStation);

            // Determine how to handle the tap based on whether or not this is already the station
            if (!isPlayingCurrentStation) {
                // Start playing the station.
                playStation(stationItem);
            } else {
                // Tell the now playing screen that this station is already playing.
                broadcastNowPlaying(stationItem.stationName);
            }
        }
    }

    /**
     * Initiates playback of the station.
     *
     * @param stationItem The item containing the station information.
     */
    private void playStation(StationItem stationItem) {
        //Create the station object that is handed over for playback.
        RhapsodyStation station = new RhapsodyStation();
        // Only the id and name are filled in; playback is handed to the singleton with the
        // configured loader task class and the radio content type.
        station.setId(stationItem.stationId);
        station.setName(stationItem.stationName);

        RhapsodySingleton.getInstance().playStation(getBroadcastManager(), station,
                RhapsodySingleton.getInstance().getLoaderTaskClass(),
                RhapsodyConstants.ContentType2.RADIO);
    }

    /**
     * Writes the same view model field that getResultSet and getSavedResult read; null clears
     * every loaded page.
     */
    protected void setResultSet(RhapsodyStationResultSet resultSet) {
        ((RhapsodyResultSets) viewModel).stationResults = resultSet;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getDefaultLimit() {
        // Pages are requested 20 at a time, the same count LoadStationsTask compares against to
        // set NoMoreData.
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Rhapsody_Station;
    }

    protected int getItemMenuResId() {
        return R.menu.rhapsody_library_station_list_item_menu;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.user_library_stations_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.user_library_station_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyUserLibraryStationsFragment";
    }

    /**
     * Runs one library-stations request with a fixed offset and limit, keeping the fetched set in
     * a field for onPostExecute.
     */
    private class LoadStationsTask extends PriorityTask<Void, Void, RhapsodyErrorCode> {

        private final int offset;
        private final int limit;
        private RhapsodyStationResultSet resultSet;

        LoadStationsTask(int offset, int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected RhapsodyErrorCode doInBackground(Void... params) {
            RhapsodyErrorCode tmpErrorCode = RhapsodyErrorCode.SUCCESS;

            try {
                // A RhapsodyException turns into its error enum; resultSet stays null then, and
                // onPostExecute reads it only on SUCCESS.
                resultSet = rhapsodyService.getLibraryStations(offset, limit);
            } catch (RhapsodyException rhapsodyException) {
                tmpErrorCode = rhapsodyException.getErrorEnum();
            }

            return tmpErrorCode;
        }

        @Override
        protected void onPostExecute(RhapsodyErrorCode errorCode) {
            if (errorCode == RhapsodyErrorCode.SUCCESS) {
                Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                intent.putExtra("ResultSet", resultSet);
                RhapsodyStation[] rhapsodyStations = resultSet.getStations();
                int tracksReturned = 0;
                if (rhapsodyStations != null) {
                    tracksReturned = rhapsodyStations.length;
                }
                // NoMoreData is true whenever the page size is not exactly 20. For example, 20
                // stations gives false so another page may be requested, while 13 gives true.
                boolean noMoreData = 20 != tracksReturned;
                intent.putExtra("NoMoreData", noMoreData);
                getBroadcastManager().sendBroadcast(intent);
            } else {
                // On failure the error code travels as an extra under the first action name, and
                // no result set is attached.
                Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                intent.putExtra("com.solrovia.playfi.rhapsody.extra.error_code", errorCode);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }
}
