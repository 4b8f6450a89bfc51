/*
 * Base fragment for lists of KKBox radio stations. It loads pages in the background, marks saved
 * favourites, and starts or reveals playback when a station is tapped. StationLoadTask calls the
 * subclass's fetchStations for the TW market and broadcasts either a result intent, with the page
 * and a NoMoreData flag, or a failure intent. getResultCode appends a ResultSet to the
 * StationDataSet in the shared KKBoxViewModel, and buildItems marks each station as a favourite or
 * not by asking kkboxManager. A long press either requests a removal dialog by broadcast or saves
 * the station at once, and a FavoriteRemovedReceiver2 registered in createContentView clears the
 * cached stations and reloads when a removal is broadcast.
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

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.AlertDialogFragment;
import com.solrovia.playfi.kkbox.viewmodel.KKBoxViewModel;
import com.solrovia.playfi.sdk.kkbox.ImageSize;
import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;
import com.solrovia.playfi.sdk.kkbox.KkboxManager;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.Error;
import com.solrovia.playfi.sdk.kkbox.models.ImageUtility;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.Station;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class which contains basic functionalities of Fragments showing lists of Stations
 */
public abstract class StationListFragment extends ItemListFragment {

    /**
     * These singletons are assigned in onAttach; buildItems, onItemPreview and startTrack
     * dereference them, so those methods need the fragment to be attached.
     */
    private PlayerManager playerManager;
    private AppSession playbackManager;
    protected KkboxManager kkboxManager;


    /**
     * There is one receiver per content view: it is created and registered in createContentView
     * and unregistered in onDestroyView.
     */
    private BroadcastReceiver favoriteReceiver;

    /**
     * Called from StationLoadTask.doInBackground; unlike fetchPlaylists, it declares no checked
     * KKBoxException.
     */
    public abstract StationDataSet fetchStations(PlayfiAppCredentials.MarketRegion region, int limit, int offset);

    /**
     * Decides the row layout in buildItems: genre and favourite lists get text rows, and every
     * other type gets artwork.
     */
    protected abstract PlayfiAppCredentials.StationType getStationListType();

    /**
     * Used only when shouldShowHeader returns true and at least one station has been loaded.
     */
    protected String getHeaderText() {
        return "";
    }

    protected boolean shouldShowHeader() {
        return false;
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return KKBoxViewModel.class;
    }


    private StationDataSet getStationData() {
        return ((KKBoxViewModel) viewModel).stations;
    }

    /**
     * Package-private so that FavoriteRemovedReceiver2 can pass null, which discards the cached
     * stations before a reload.
     */
    void setStationData(final StationDataSet data) {
        ((KKBoxViewModel) viewModel).stations = data;
    }

    @Override
    protected Object getSavedResult() {
        return getStationData();
    }


    @Override
    protected boolean onItemDragStart(final ListItem2 item, final int position) {
        return true;
    }

    @Override
    protected boolean onItemPreview(final ListItem2 item, final int position) {
        // Returns true only for the station currently held by kkboxManager. Because && binds
        // tighter than ||, a zone that is playing passes the first check whatever its source,
        // while a paused zone passes only when its source is KKBox radio.
        if (item.getData() instanceof Station) {
            final Station station = (Station) item.getData();
            if (playerManager.isPlaying(playbackManager.getCurrentZone())
                || playerManager.isPaused(playbackManager.getCurrentZone()) && playerManager.getSourceKind(playbackManager.getCurrentZone()) == MediaSourceType.KKBOX_RADIO) {
                if (kkboxManager.getStation() != null && station.getId().equals(kkboxManager.getStation().getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id, ListItem2 customListItem) {
        // Rows without Station data, such as the header, do nothing on click.
        if (customListItem != null && customListItem.getData() instanceof Station) {
            startTrack(customListItem);
        }
    }

    @Override
    protected boolean onItemLongClick(final ListItem2 customListItem, final int position) {
        // When station is null, neither branch runs and the result comes from the superclass.
        Station station = (Station) customListItem.getData();
        if (station != null) {
            // isFavorite was set by buildItems from isStationSaved, so it reflects the state
            // when the list was last built.
            if (station.isFavorite()) {
                // Show alert dialog
                final Intent intent = new Intent();

                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_Id", station.getId());
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_title", station.getName());
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_message", String.format(getString(R.string.KKBOX_Remove_Favorite_Message), station.getName()));
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_positive_button_text", getResources().getString(R.string.Yes).toUpperCase());
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_negative_button_text", getResources().getString(R.string.No).toUpperCase());
                // Only a confirmation dialog is requested here, with the REMOVE_FAVORITE task type
                // and upper-cased yes and no labels; the removal itself is not performed in this
                // method.
                intent.putExtra("com.solrovia.playfi.kkbox.alert_dialog_taskenum", AlertDialogFragment.AlertType.REMOVE_FAVORITE);

                intent.setAction("com.solrovia.playfi.kkbox.launch_alert_dialog");
                getBroadcastManager().sendBroadcast(intent);
                // Returns true without calling super, so the press is consumed here.
                return true;
            }
            else {
                // Not yet a favorite: a true result from addStation is treated as saved, and
                // false shows the failure toast.
                boolean success = kkboxManager.addStation(station.getId(), station.getName(), station.getCategory());
                // On success, the cached data is cleared and the list reloaded, so buildItems asks
                // isStationSaved again and the row's favourite icon switches on.
                if (success) {
                    Toast.makeText(getThemedContext(), String.format(getString(R.string.KKBox_Saved_Favorite), station.getName()), Toast.LENGTH_SHORT).show();
                    setStationData(null);
                    reloadListView();
                }
                else {
                    Toast.makeText(getThemedContext(), getString(R.string.Adding_Favorite_Failed), Toast.LENGTH_SHORT).show();
                }

            }
        }
        // Reached after an add attempt, whichever way it went, or when the row has no station.
        return super.onItemLongClick(customListItem, position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in createContentView, so a destroyed view stops reloading on
        // removal broadcasts.
        getBroadcastManager().unregisterReceiver(favoriteReceiver);
    }

    @Override
    protected void handleBroadcast(final Intent intent) {
        // Re-sends the given intent under the load-failed action, keeping all of its extras.
        intent.setAction("com.solrovia.playfi.kkbox.load_failed");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(final Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        playerManager = PlayerManager.getInstance();
        playbackManager = AppSession.getInstance();
        kkboxManager = KkboxManager.getInstance();
    }


    @Override
    protected View createContentView(final Context context, final ViewGroup parent, final Bundle savedInstanceState) {
        // The receiver is registered after the base view is built and stays active until
        // onDestroyView.
        final View layout = super.createContentView(context, parent, savedInstanceState);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrovia.playfi.kkbox.remove_favorite");
        favoriteReceiver = new FavoriteRemovedReceiver2(this);
        getBroadcastManager().registerReceiver(favoriteReceiver, filter);
        return layout;
    }


    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(final int offset, final int limit) {
        return new StationLoadTask(offset, limit);
    }


    @Override
    protected int getDefaultLimit() {
        // Stations are loaded in pages of 100, five times the playlist page size.
        return 100;
    }


    @Override
    protected int getThemeResId() {
        return R.style.Theme_KKBox;
    }


    @Override
    protected List<ListItem2> buildItems(Object result) {
        // Returns an empty list when result is null or holds no stations; the header is added only
        // when there is at least one station.
        final ArrayList<ListItem2> players = new ArrayList<>();
        if (result != null) {
            final StationDataSet resultSet = (StationDataSet) result;
            final Station[] stations = resultSet.getStations();
            final int stationCount = (stations != null ? stations.length : 0);
            if (stationCount > 0) {
                // Show the header if appropriate
                if (shouldShowHeader()) {
                    // Create one menu header item
                    final ListItem2 playerMenuListItemHeader = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                    playerMenuListItemHeader.setTitle(getHeaderText());
                    playerMenuListItemHeader.setEnabled(false);
                    players.add(playerMenuListItemHeader);
                }
            }
            if (stationCount > 0) {
                for (final Station station : stations) {
                    // Null entries in the station array are skipped rather than turned into rows.
                    if (station != null) {
                        final String title = station.getName();
                        final String stationId = station.getId();

                        ListItem2 stationMenuListItem;

                        if (getStationListType() == PlayfiAppCredentials.StationType.TYPE_GENRE_STATION
                            || getStationListType() == PlayfiAppCredentials.StationType.TYPE_FAVORITE_STATION) {
                            stationMenuListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_PLAYICON_ICON);
                        }
                        else {
                            stationMenuListItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON_ICON);
                            // Only artwork rows carry the image URL as their tag; text rows have
                            // none.
                            final String imageUrl = ImageUtility.getImageUrl(station.getImages(), ImageSize.SMALL);
                            stationMenuListItem.setTag(imageUrl);
                        }

                        stationMenuListItem.setTitle(title);
                        boolean isFavorite = false;
                        // Favourite state is asked of kkboxManager once per station on every
                        // rebuild.
                        if (kkboxManager.isStationSaved(stationId)) {
                            stationMenuListItem.setImageResId(R.drawable.kk_list_icon_favorite_on);
                            isFavorite = true;
                        }
                        else {
                            stationMenuListItem.setImageResId(R.drawable.kk_list_icon_favorite_off);
                        }
                        // The flag is written onto the Station object that becomes the row data;
                        // onItemLongClick reads it to choose between removing and adding.
                        station.setFavorite(isFavorite);
                        stationMenuListItem.setData(station);
                        players.add(stationMenuListItem);
                    }

                }
            }
        }
        return players;
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        View layout = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        TextView emptyTextView = (TextView) layout;
        // Subclasses change this message by overriding getEmptyTextResId.
        emptyTextView.setText(getEmptyTextResId());
        return layout;
    }


    protected int getEmptyTextResId() {
        return R.string.Rhapsody_No_Stations_Found;
    }


    /**
     * Plays the tapped station, unless it is already playing or paused in the current zone as
     * KKBox radio; in that case the now-playing screen opens instead. Rows without data are
     * ignored.
     */
    protected void startTrack(ListItem2 customListItem) {
        if (customListItem.getData() != null) {
            Station station = (Station) customListItem.getData();

            boolean isSelectingAlreadyPlayingStation = false;

            if (playerManager.isPlaying(playbackManager.getCurrentZone()) || playerManager.isPaused(playbackManager.getCurrentZone())) {
                // Unlike onItemPreview, the radio-source check here applies to both the playing
                // and the paused case.
                if (playerManager.getSourceKind(playbackManager.getCurrentZone()) == MediaSourceType.KKBOX_RADIO) {
                    // The same station means its id equals that of the station held by
                    // kkboxManager; a null current station counts as a different station.
                    if (kkboxManager.getStation() != null && station.getId().equals(kkboxManager.getStation().getId())) {
                        isSelectingAlreadyPlayingStation = true;
                    }
                }
            }

            Logger.debug(logTag, "startTrack - selectingAlreadyPlayingStation: " + isSelectingAlreadyPlayingStation);

            if (!isSelectingAlreadyPlayingStation) {
                playStation(station);
            }
            else {
                showNowPlayingScreen();
            }
        }
    }

    private void playStation(Station station) {
        // Starts radio playback through KKBoxSingleton with PlaybackType.RADIO; the remaining
        // arguments are passed as null, zero or false.
        KKBoxSingleton.getInstance().startPlayback(getBroadcastManager(), null, station, 0, 0, null, null, PlayfiAppCredentials.PlaybackType.RADIO, false);
    }


    /**
     * Opens the now playing screen for the station that is already playing
     */
    private void showNowPlayingScreen() {
        Intent intent = new Intent("com.solrovia.playfi.kkbox.launch_now_playing_station_fragment");
        // The now-playing screen is requested as not cancellable.
        intent.putExtra("com.solrovia.playfi.kkbox.extra.cancellable", false);
        getBroadcastManager().sendBroadcast(intent);
    }


    @Override
    protected void restoreResults(Bundle savedInstanceState, String prefix) {

    }

    @Override
    protected void saveResults(Bundle outState, String prefix) {

    }

    @Override
    protected int getResultCode(Intent intent) {
        // Reads the page that StationLoadTask put under ResultSet; a missing set counts as zero
        // items.
        final StationDataSet resultSet = (StationDataSet) intent.getSerializableExtra("ResultSet");
        int stations;

        if (resultSet == null) {
            return 0;
        }

        // Unlike the playlist version, the cached set is changed in place and only its station
        // array grows, so its summary and paging stay as they were on the first stored page.
        // Example: 100 cached plus 35 new gives 135 stations, and the method returns 35.
        if (getStationData() != null) {
            getStationData().setStations((Station[]) org.apache.commons.lang3.ArrayUtils.addAll(getStationData().getStations(), resultSet.getStations()));
        }
        else {
            // The first page becomes the cached set, including its paging and summary.
            this.setStationData(resultSet);
        }

        final Station[] regions = resultSet.getStations();
        stations = (regions != null ? regions.length : 0);
        return stations;
    }


    /**
     * Loads one page of stations; offset and limit are set once in the constructor.
     */
    private class StationLoadTask extends PriorityTask<Void, Void, KkboxErrorCode> {
        private StationDataSet stationResult;
        private Error error;

        private int offset;
        private int limit;

        public StationLoadTask(final int offset, final int limit) {
            this.offset = offset;
            this.limit = limit;
        }

        @Override
        protected KkboxErrorCode doInBackground(final Void... params) {
            // This must match the constant checked in onPostExecute. The playlist task uses
            // PLAYFI_KKBOX_SUCCESS instead.
            KkboxErrorCode result = KkboxErrorCode.SUCCESS;
            try {
                // fetchStations declares no KKBoxException; this keeps the catch below valid
                if (false) {
                    throw (KKBoxException) null;
                }
                // The market region is always TW here, whatever the subclass.
                stationResult = fetchStations(PlayfiAppCredentials.MarketRegion.TW, limit, offset);
            } catch (final KKBoxException e) {
                e.printStackTrace();
                result = e.getErrorEnum();
                error = e.getError();
            }
            return result;
        }

        @Override
        protected void onPostExecute(final KkboxErrorCode errorCode) {
            if (errorCode == KkboxErrorCode.SUCCESS) {
                final Intent intent = new Intent();
                intent.setAction(getSecondActionName());
                // stationResult is null when fetchStations returns null; the zero count then
                // short-circuits NoMoreData to true before any getSummary call.
                intent.putExtra("ResultSet", stationResult);

                // Work out from the summary and paging data whether further pages remain
                int stationCount = (stationResult != null && stationResult.getStations() != null ? stationResult.getStations().length : 0);
                // Stricter than the playlist check: a missing summary or missing paging also ends
                // loading. So do an empty page, count plus offset reaching the total, or
                // no next link. Example: offset 100 with 35 stations and a total of 135 ends
                // loading.
                intent.putExtra("NoMoreData", stationCount == 0
                                              || stationResult.getSummary() == null
                                              || (stationResult.getSummary() != null && stationResult.getPaging() != null && stationCount + stationResult.getPaging().getOffset() >= stationResult.getSummary().getTotal())
                                              || (stationResult.getPaging() == null)
                                              || (stationResult.getPaging() != null && stationResult.getPaging().getNext() == null)
                );

                getBroadcastManager().sendBroadcast(intent);
            } else {
                final Intent intent = new Intent();
                intent.setAction(getFirstActionName());
                // On failure, the error enum and the Error from the exception are broadcast under
                // the first action name.
                intent.putExtra("com.solrovia.playfi.kkbox.extra.error_code", errorCode);
                intent.putExtra("com.solrovia.playfi.kkbox.error", error);
                getBroadcastManager().sendBroadcast(intent);
            }
        }
    }

}
