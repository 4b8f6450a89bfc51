/*
 * Lists the stations returned by LibraryManager.getCurrentItem, each with its song count, and
 * opens a station's tracks when one with songs is tapped. A MyMusicLoadTask fetches the whole list
 * in one call, drops stations whose dir id is above 201, and broadcasts either the result set or
 * an error code. getResultCode merges a received result set into the station set cached in the
 * NowPlayingViewModel, and buildItems turns such a set into list rows. refresh, from Refreshable,
 * clears that cache and reloads when FavoriteTracker held an entry for this fragment. The options
 * menu adds a sign-out entry that broadcasts a confirmation dialog request.
 */
package com.solrovia.playfi.qqmusic.ui.mymusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.qqmusic.ui.AlertDialogFragment;
import com.solrovia.playfi.qqmusic.ui.FavoriteTracker;
import com.solrovia.playfi.qqmusic.ui.QQMusicManager;
import com.solrovia.playfi.qqmusic.ui.Refreshable;
import com.solrovia.playfi.qqmusic.LibraryManager;
import com.solrovia.playfi.qqmusic.QqMusicErrorCode;
import com.solrovia.playfi.qqmusic.QqMusicException;
import com.solrovia.playfi.qqmusic.StationInfo;
import com.solrovia.playfi.qqmusic.StationInfoResultSet;
import com.solrovia.playfi.qqmusic.viewmodel.NowPlayingViewModel;
import com.solrovia.playfi.widget.BaseSearchMenuFragment;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "My Music" Fragment for QQMusic.
 */
public class MyMusicFragment extends BaseSearchMenuFragment implements Refreshable {

    /**
     * logPrefix is used in onAttach's debug line; logTag4 is the tag for the debug lines in
     * onAttach and onCreateOptionsMenu.
     */
    private final String logPrefix = "MyMusicFragment - ";
    private final String logTag4 = "com.solrovia.playfi";
    /**
     * Set in onAttach and used for the sign-out dialog and station-open broadcasts; the other
     * broadcasts here go through getBroadcastManager().
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Page size returned by getDefaultLimit. It is static, so every instance and subclass shares
     * one value.
     */
    protected static int pageLimit = 150;
    private LibraryManager musicManager;
    private BroadcastReceiver favoritesReceiver;

    /**
     * Last tapped station, recorded in onItemClick3 just before it is broadcast.
     */
    private String stationName;
    private int stationId;

    /**
     * Asks for a sign-out confirmation by broadcasting the dialog's title, message, button texts
     * and the LOGOUT task. The message is the sign-out string formatted with
     * musicManager.getCurrentId(), so onAttach must already have run.
     */
    private void showLogOutDialog() {
        final Intent switchFragment = new Intent();
        switchFragment.putExtra("alert_dialog_title", getResources().getString(R.string.Sign_Out));
        switchFragment.putExtra("alert_dialog_message", String.format(getResources().getString(R.string.QQMusic_Sign_Out_Message), musicManager.getCurrentId()));
        switchFragment.putExtra("alert_dialog_positive_button_text", getResources().getString(R.string.OK));
        switchFragment.putExtra("alert_dialog_negative_button_text", getResources().getString(R.string.Cancel));
        switchFragment.putExtra("alert_dialog_taskenum", AlertDialogFragment.AlertTask.LOGOUT);
        switchFragment.setAction("com.solrovia.playfi.qqmusic.alert_dialog_fragment");
        localBroadcastManager.sendBroadcast(switchFragment);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Must stay matched with the registration in onCreate; both calls use
        // getBroadcastManager().
        getBroadcastManager().unregisterReceiver(favoritesReceiver);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // remove reports whether an entry for this fragment was held, and only then is the cached
        // set dropped. getResultCode appends to a non-null cache, so reloading without clearing it
        // would add the stations again after the old ones.
        boolean contains = FavoriteTracker.getInstance().remove("MyMusicFragment", null);
        if (contains) {
            ((NowPlayingViewModel) viewModel).playbackState = null;
            reloadListView();
        }
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // The text comes from getEmptyMessageResId(), which subclasses can override.
        TextView emptyView = (TextView)inflater.inflate(R.layout.generic_emptyview_text, null, false);
        emptyView.setText(getEmptyMessageResId());
        return emptyView;
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int cursor, int dataSize) {
        return new MyMusicLoadTask();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return NowPlayingViewModel.class;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.QQMusic_MyMusic);
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Shows the unavailable message only when the error_code extra equals QQMUSIC_UNAVAILABLE.
        // Any other intent, including one with no extras, gets the generic load-failure toast.
        if(intent.getExtras() != null && QqMusicErrorCode.QQMUSIC_UNAVAILABLE.equals(intent.getSerializableExtra("com.solrovia.playfi.qqmusic.extra.error_code"))) {
            Toast.makeText(getThemedContext(), getResources().getString(R.string.QQMusic_Unavailable_Message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getThemedContext(), getResources().getString(R.string.QQMusic_Load_Failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 listItem) {
        // Only StationInfo rows react. A station whose songNum is 0 does nothing. Otherwise its
        // dir id and name are read from their string forms and broadcast under the
        // my_music_tracks_fragment action.
        if(listItem.getData() instanceof StationInfo) {
            StationInfo stationInfo = (StationInfo)listItem.getData();
            if (Integer.parseInt(stationInfo.getSongNum().toString()) > 0) {
                stationId = Integer.parseInt(stationInfo.getDirId().toString());
                stationName = stationInfo.getDirName();
                Intent switchFragment = new Intent();
                switchFragment.putExtra("com.solrovia.playfi.qqmusic.extra.station_id", stationId);
                switchFragment.putExtra("com.solrovia.playfi.qqmusic.extra.station_name", stationName);
                switchFragment.setAction("com.solrovia.playfi.qqmusic.my_music_tracks_fragment");
                localBroadcastManager.sendBroadcast(switchFragment);
            }
        }
    }

    /**
     * Reads the ResultSet extra, folds it into the cached set, and returns how many stations this
     * one result holds, or 0 when the extra is missing. Example: a cache of 3 stations plus a
     * result of 2 leaves 5 cached and returns 2. If the cache exists but its station array is
     * null, the cache is left as it is, yet the new count is still returned.
     */
    @Override
    protected int getResultCode(Intent intent) {
        // Get intent result set
        StationInfoResultSet resultSet = (StationInfoResultSet) intent.getSerializableExtra("ResultSet");
        if (null == resultSet) {
            return 0;
        }

        // Append the result set instead of overwriting the existing result set on UI.
        StationInfoResultSet previousResultSet = ((NowPlayingViewModel) viewModel).playbackState;
        if (previousResultSet == null) {
            ((NowPlayingViewModel) viewModel).playbackState = resultSet;
        } else if (previousResultSet.getStations() != null) {
            StationInfoResultSet appendedResultSet = new StationInfoResultSet();
            StationInfo[] previousList = previousResultSet.getStations();
            StationInfo[] currentList = resultSet.getStations();
            // ArrayUtils.addAll returns a new array with the previous stations first; if the new
            // array is null, it returns a copy of the previous one.
            StationInfo[] listArray = ArrayUtils.addAll(previousList, currentList);
            appendedResultSet.setStations(listArray);
            ((NowPlayingViewModel) viewModel).playbackState = appendedResultSet;
        }
        StationInfo[] stationArray = resultSet.getStations();
        return stationArray != null ? stationArray.length : 0;
    }

    @Override
    protected int getDefaultLimit() {
        return pageLimit;
    }

    @Override
    protected Object getSavedResult() {
        // The cached set that getResultCode builds; it is null after refresh clears it.
        return ((NowPlayingViewModel) viewModel).playbackState;
    }

    /**
     * Obtains the LibraryManager and the local broadcast manager here, before onCreate and before
     * any menu or click handler that uses them.
     */
    @Override
    public void onAttach(Context context) {
        Logger.debug(logTag4, logPrefix + "onAttach called");
        super.onAttach(context);
        musicManager = LibraryManager.getInstance();
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Logger.debug(logTag4, "onCreateOptionsMenu [" + this + "]");
        // The sign-out menu is inflated before the base implementation is called.
        inflater.inflate(R.menu.qqmusic_log_out_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sign-out item opens the confirmation dialog and consumes the event; every other item
        // goes to the base class.
        if(item.getItemId() == R.id.action_log_out) {
            showLogOutDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles a deep link only on first creation, when there is no saved state, and only when
     * arguments exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Show a context menu if a deep-link has been requested
        if(savedInstanceState == null && getArguments() != null) {
            String deepLinkTrackId = getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_id");
            String deepLinkTrackTitle = getArguments().getString("com.solrovia.playfi.qqmusic.extra.track_name");
            String deepLinkContextMenuTitle = getArguments().getString("com.solrovia.playfi.qqmusic.extra.context_menu_title");
            // The favorite is updated only if both the track id and the context menu title are
            // present; the track title may be null. The keys are nulled afterwards whether or not
            // the update ran, so a later run of this method without saved state finds nothing and
            // does not repeat it.
            if(deepLinkTrackId != null && deepLinkContextMenuTitle != null) {
                QQMusicManager.getInstance().getBrowseStore(getThemedContext()).updateFavorite(deepLinkTrackId, deepLinkTrackTitle, deepLinkContextMenuTitle);
            }
            // Clear the deep-link args
            getArguments().putString("com.solrovia.playfi.qqmusic.extra.track_id", null);
            getArguments().putString("com.solrovia.playfi.qqmusic.extra.track_name", null);
            getArguments().putString("com.solrovia.playfi.qqmusic.extra.context_menu_title", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called, which is where the sign-out item is
        // added.
        setHasOptionsMenu(true);
        IntentFilter favoritesFilter = new IntentFilter();
        favoritesFilter.addAction("com.solrovia.playfi.qqmusic.add_remove_from_favorites");
        favoritesReceiver = new MyMusicFavoritesReceiver(this);
        // The receiver holds this fragment. It is unregistered in onDestroy.
        getBroadcastManager().registerReceiver(favoritesReceiver, favoritesFilter);
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected void saveResults(Bundle savedInstanceState, String tag) {}

    @Override
    protected void restoreResults(Bundle savedInstanceState, String tag) {}

    /**
     * Message for the empty view; it is not an override, so a subclass may replace it.
     */
    protected int getEmptyMessageResId() {
        return R.string.QQMusic_No_Favorites_Saved;
    }

    @Override
    protected String getSearchAction() {
        return "com.solrovia.playfi.qqmusic.search_fragment";
    }

    /**
     * Failure and success action names; MyMusicLoadTask.onPostExecute sends its outcome to these.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qqmusic.mymusic_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qqmusic.mymusic_success";
    }

    @Override
    public String getLogTag() {
        return "QQMusicMyMusicFragment";
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_QQMusic;
    }

    /**
     * Turns a StationInfoResultSet into one text-with-subtext row per station, keeping each
     * StationInfo as the row data that onItemClick3 reads. Any other type throws, and so does
     * null, because instanceof is false for it. songCount both selects the plural form of the
     * subtext and fills in its number.
     */
    @Override
    protected List<ListItem2> buildItems(Object job) {
        if(!(job instanceof StationInfoResultSet)) {
            throw new IllegalStateException("getListDataSet invoked with a type other than StationInfoResultSet");
        }

        ArrayList<ListItem2> stations = new ArrayList<>();
        if (job != null) {
            StationInfo[] data = ((StationInfoResultSet) job).getStations();
            // A null station array yields no rows.
            int length = (data != null) ? data.length : 0;
            for (int i = 0; i < length; i++) {
                String title = data[i].getDirName();
                int songCount = Integer.valueOf(data[i].getSongNum());
                ListItem2 stationListItem = new ListItem2(ListItemType.LIST_ITEM_TEXT_SUBTEXT);
                stationListItem.setTitle(title);
                stationListItem.setLabel(getResources().getQuantityString(R.plurals.QQMusic_Playlist_Songs, songCount, songCount));
                stationListItem.setData(data[i]);
                stations.add(stationListItem);
            }
        }
        return stations;
    }

    /**
     * Loads the station list in one call. doInBackground only records the result set or the error
     * code, and onPostExecute filters the stations and broadcasts the outcome.
     */
    private class MyMusicLoadTask extends PriorityTask<Void, Void, QqMusicErrorCode> {
        private StationInfoResultSet resultSet;

        @Override
        protected QqMusicErrorCode doInBackground(Void... voids) {
            QqMusicErrorCode errCode = QqMusicErrorCode.SUCCESS;
            try {
                resultSet = musicManager.getCurrentItem();
            } catch (QqMusicException e) {
                errCode = e.getErrorCode();
            }
            return errCode;
        }

        @Override
        protected void onPostExecute(QqMusicErrorCode qqMusicErrorCode) {
            // The filter works on a clone of the array and then replaces the set's stations, so
            // the broadcast carries only the filtered list. Example: dir ids 1, 201 and 205 keep 1
            // and 201, and null entries or null dir ids are dropped.
            if(qqMusicErrorCode == QqMusicErrorCode.SUCCESS && resultSet != null && resultSet.getStations() != null) {
                StationInfo[] resultSetStations = resultSet.getStations().clone();
                List<StationInfo> filteredResultSetStations = new ArrayList<>();
                // Only stations with a dir id up to 201 are listed
                for(StationInfo station : resultSetStations) {
                    if((station != null) && (station.getDirId() != null)
                            && Integer.valueOf(station.getDirId()) <= 201)
                        filteredResultSetStations.add(station);
                }
                resultSet.setStations(filteredResultSetStations.toArray(new StationInfo[filteredResultSetStations.size()]));

                Intent success = new Intent();
                success.setAction(getSecondActionName());
                success.putExtra("ResultSet", resultSet);
                // NoMoreData is set on every success, because the whole list arrives in one call.
                success.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(success);
            } else {
                Intent failure = new Intent();
                failure.setAction(getFirstActionName());
                failure.putExtra("com.solrovia.playfi.qqmusic.extra.error_code", qqMusicErrorCode);
                getBroadcastManager().sendBroadcast(failure);
            }
        }
    }
}
