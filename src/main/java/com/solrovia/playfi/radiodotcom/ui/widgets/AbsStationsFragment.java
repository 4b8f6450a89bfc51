/*
 * Lists radio stations fetched a page at a time and, on a tap, either shows or starts playback.
 * onAttach puts the fragment itself into a ParameterHolder as the station loader. The nested task
 * calls fetchStations in the background with an offset and limit, then broadcasts the page or the
 * error. Pages returned through onResultSet or getResultCode are appended to the dataset in
 * SelectionViewModel, and buildItems turns a dataset into rows. Tapping the station that is
 * already playing or paused in the current zone opens now playing; any other station is handed to
 * RadioDotComManager to start.
 */
package com.solrovia.playfi.radiodotcom.ui.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.radiodotcom.RadioDotComManager;
import com.solrovia.playfi.radiodotcom.task.NowPlayingTask;
import com.solrovia.playfi.radiodotcom.ui.d.StationLoader;
import com.solrovia.playfi.radiodotcom.ui.f.SelectionViewModel;
import com.solrovia.playfi.sdk.player.MediaSourceType;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.Error;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.Station;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.TaskBindingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that loads stations page by page and lists them.
 */
public abstract class AbsStationsFragment extends TaskBindingFragment implements
        AsyncTaskExecutorService.TaskCallback, StationLoader {

    /**
     * Carries this fragment, as the station loader, to the background task; it is rebuilt on every
     * attach.
     */
    private ParameterHolder parameters;
    protected RadioDotComSingleton radioDotComManager;
    protected PlayerManager playerManager;
    protected AppSession dataManager;
    /**
     * Supplies the current zone for the playback checks in onItemClick3 and onItemPreview. Like
     * dataManager, it is set from AppSession.getInstance() in onAttach.
     */
    private AppSession sourceManager;

    /**
     * Launches now playing screen
     */
    private void launchNowPlaying() {
        // Sends an intent that has only the now-playing action on the local broadcast manager;
        // whatever listens for that action does the navigation.
        final Intent nowPlayingIntent = new Intent();
        nowPlayingIntent.setAction("com.solrovia.playfi.radiodotcom.ui"
                + ".launch_station_now_playing_intent_action");
        getBroadcastManager().sendBroadcast(nowPlayingIntent);
    }

    /**
     * Rows whose data is not a Station are ignored.
     */
    @Override
    protected void onItemClick3(final AdapterView<?> parent, final View view, final int position, final long id,
                                final ListItem2 item) {
        if (item.getData() instanceof Station) {
            final Station station = (Station) item.getData();
            // Station already playing in the current zone: show now playing instead of restarting it
            if ((playerManager.isPlaying(sourceManager.getCurrentZone())
                    || playerManager.isPaused(sourceManager.getCurrentZone()))
                    && playerManager.getSourceKind(sourceManager.getCurrentZone())
                    == MediaSourceType.RADIODOTCOM_STATION
                    && RadioDotComSingleton.getInstance().getNowPlayingStation() != null
                    && RadioDotComSingleton.getInstance().getNowPlayingStation().getID()
                    == station.getID()) {
                launchNowPlaying();
            } else {
                // Any other case starts the tapped station as STATION kind: a different station, a
                // zone that is neither playing nor paused, a non-station source, or no now-playing
                // station.
                RadioDotComManager.getInstance().startPlayback(station,
                        NowPlayingTask.NowPlayingKind.STATION, getBroadcastManager());
            }
        }
    }

    /**
     * Rebroadcasts the caller's own intent, extras included, after overwriting its action with the
     * load-failure action; the passed Intent is modified.
     */
    @Override
    protected void handleBroadcast(final Intent intent) {
        intent.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(final Context context) {
        Logger.debug(logTag, "onAttach this [" + this + "]");
        super.onAttach(context);
        playerManager = PlayerManager.getInstance();
        dataManager = AppSession.getInstance();
        radioDotComManager = RadioDotComSingleton.getInstance();

        parameters = new ParameterHolder();
        // The task fetches through this fragment's fetchStations, so the concrete fragment decides
        // what each page contains.
        parameters.setStationListener(this);
        // offset is a page counter starting at 1. onResultSet adds one per merged page, so it
        // reads 3 after two pages.
        offset = 1;

        // Must be set before any click or preview, because both dereference it for the current
        // zone.
        sourceManager = AppSession.getInstance();
    }

    /**
     * Returns the station dataset merged into the view model so far.
     */
    @Override
    protected Object getSavedResult() {
        return ((SelectionViewModel) viewModel).station;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AsyncStationLoaderTask.class;
    }

    /**
     * Returns true only for a Station row that matches the now-playing station while the current
     * zone is playing or paused with a radio station source. This is the same test that makes
     * onItemClick3 open now playing instead of restarting playback. Other rows give false.
     */
    @Override
    protected boolean onItemPreview(ListItem2 item, int position) {
        boolean res = false;
        if (item.getData() instanceof Station) {
            final Station station = (Station) item.getData();
            res = ((playerManager.isPlaying(sourceManager.getCurrentZone())
                    || playerManager.isPaused(sourceManager.getCurrentZone())) && playerManager.getSourceKind(sourceManager.getCurrentZone()) == MediaSourceType.RADIODOTCOM_STATION
                    && RadioDotComSingleton.getInstance().getNowPlayingStation() != null
                    && RadioDotComSingleton.getInstance().getNowPlayingStation().getID()
                    == station.getID());
        }
        return res;
    }

    @Override
    protected Object getTaskParams() {
        return parameters;
    }

    /**
     * Same type that the task's onItemChanged casts its value to.
     */
    @Override
    protected Object getTaskInput() {
        return RadioDotComSingleton.getInstance();
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SelectionViewModel.class;
    }

    /**
     * The unchecked cast relies on the view model being the SelectionViewModel requested by
     * getViewModelClass.
     */
    protected StationDataSet getStationDataSet() {
        return ((SelectionViewModel) viewModel).station;
    }

    /**
     * A null page changes nothing. The first non-null page is stored as is. Later pages produce a
     * new StationDataSet whose stations are the stored ones followed by the new ones, so 20 plus
     * 20 gives 40. ArrayUtils.addAll builds a new array and treats a null array on either side as
     * empty. Only the stations array is set on the merged set.
     */
    private void mergeDataSet(final StationDataSet result) {
        if (result != null) {
            if (getStationDataSet() != null) {
                StationDataSet stationDataSet = new StationDataSet();
                final Station[] mergedResultArray = (Station[]) org.apache.commons.lang3.ArrayUtils.addAll(getStationDataSet().getStations(),
                        result.getStations());
                stationDataSet.setStations(mergedResultArray);
                setStationDataSet(stationDataSet);
            } else {
                setStationDataSet(result);
            }
        }
    }

    @Override
    protected View createEmptyView(final LayoutInflater inflater) {
        // A null parent means layout params on the XML root are dropped; the message comes from
        // getEmptyMessageResId.
        TextView res = (TextView) inflater.inflate(R.layout.generic_emptyview_text, null, false);
        res.setText(getEmptyMessageResId());
        return res;
    }

    /**
     * A null source or null stations array gives no rows, and null entries are skipped, so row
     * positions follow only the non-null stations.
     */
    @Override
    protected List<ListItem2> buildItems(final Object source) {
        ArrayList<ListItem2> res = new ArrayList<>();
        if (source != null) {
            final Station[] stations = ((StationDataSet) source).getStations();
            final int length = (stations == null ? 0 : stations.length);
            for (int i = 0; i < length; i++) {
                if (stations[i] != null) {
                    Station item = stations[i];
                    ListItem2 subItem = new ListItem2(ListItemType.LIST_ITEM_ART_TEXT_PLAYICON);
                    subItem.setTitle((CharSequence) item.getName());
                    // The default-art drawable id is stored through setSortOrder and the small
                    // square logo through setTag. The Station is kept as row data for the click
                    // and preview checks.
                    subItem.setSortOrder(R.drawable.radio_dot_com_default_art_large);
                    subItem.setTag(item.getSquareLogoSmall());
                    subItem.setData(item);
                    res.add(subItem);
                }
            }
        }
        return res;
    }

    /**
     * Overwrites the stored dataset; appending happens in mergeDataSet.
     */
    protected void setStationDataSet(final StationDataSet stationDataSet) {
        ((SelectionViewModel) viewModel).station = stationDataSet;
    }

    /**
     * Reports every result as handled; the intent is not read.
     */
    @Override
    public boolean onResult(final String request, final Intent intent) {
        Logger.error(getLogTag(), "onResult");
        return true;
    }

    /**
     * Only a StationDataSet whose stations array is non-null is counted; anything else returns 0
     * and changes no paging state. Each counted page advances offset by one and sets noMoreData
     * when it holds fewer than 20 stations. A page of 20 leaves paging open, while a page of 12
     * closes it. The result is this page's size, not the running total.
     */
    @Override
    public int onResultSet(final String request, final Object result, final Intent intent,
                                        final boolean isLocal) {
        Logger.error(getLogTag(), "onResultSet");
        int length = 0;
        if (result instanceof StationDataSet) {
            final StationDataSet stationDataSet = (StationDataSet) result;
            if (stationDataSet.getStations() != null) {
                length = stationDataSet.getStations().length;
                mergeDataSet(stationDataSet);
                offset += 1;
                noMoreData = length < 20 ? true : false;
            }
        }
        return length;
    }

    /**
     * Logging only; stored stations and paging state are left unchanged.
     */
    @Override
    public void onTaskCanceled(final String request) {
        Logger.error(getLogTag(), "onTaskCanceled");
    }

    /**
     * Appends the page found under ResultSet, where a missing extra gives null and changes
     * nothing. It always returns 1 and, unlike onResultSet, leaves offset and noMoreData alone.
     */
    @Override
    protected int getResultCode(final Intent intent) {
        final StationDataSet stationDataSet = (StationDataSet) intent.getSerializableExtra("ResultSet");
        mergeDataSet(stationDataSet);
        return 1;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    /**
     * The bundle is neither read nor written; stations live only in the view model.
     */
    @Override
    protected void restoreResults(final Bundle inState, final String extraInstanceBundleKey) {

    }

    @Override
    protected void saveResults(final Bundle outBundle, final String extraInstanceBundleKey) {

    }

    /**
     * Page size requested per fetch. The fixed 20 in onResultSet and onPostExecute matches it, so
     * changing one without the others changes when loading stops.
     */
    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RadioDotCom;
    }

    /**
     * This fragment receives the task's results and cancellation.
     */
    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    /**
     * The generic no-content string unless a subclass overrides this.
     */
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Message;
    }

    /**
     * Runs a single station page fetch in the background and reports by local broadcast. Each of
     * its SelectionListener callbacks only stores a field, so all of them must arrive before
     * execution. doInBackground uses the holder, manager, offset and limit; onPostExecute uses the
     * success and failure actions and the broadcaster.
     */
    public static class AsyncStationLoaderTask extends PriorityTask<Void, Void, RadioDotComErrorCode>
            implements SelectionListener {
        private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;
        private ParameterHolder parameters;
        /**
         * Initialized to the singleton and replaceable through onItemChanged.
         */
        private RadioDotComSingleton manager = RadioDotComSingleton.getInstance();
        private StationDataSet stationResult;
        private int offset;
        private int limit;
        private String successAction;
        private String failureAction;
        /**
         * Set only when the fetch throws, then sent as the error_code extra.
         */
        private Error firstError;

        @Override
        public void onItemChanged(final Object value) {
            manager = (RadioDotComSingleton) value;
        }

        /**
         * Only RadioDotComException becomes an error enum; any other exception is not caught here.
         */
        @Override
        protected RadioDotComErrorCode doInBackground(final Void... params) {
            RadioDotComErrorCode errorCode = RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                stationResult = parameters.getStationListener().fetchStations(manager, offset, limit, null);
            } catch (final RadioDotComException error) {
                errorCode = error.getErrorEnum();
                firstError = error.getFirstError();
            }
            return errorCode;
        }

        /**
         * Page offset passed to fetchStations.
         */
        @Override
        public void onCountChanged(final int value) {
            this.offset = value;
        }

        @Override
        public void onLabelChanged(final String value) {
            this.successAction = value;
        }

        /**
         * A success broadcast carries the stations under ResultSet, the holder's position and
         * shuffle values, and NoMoreData. NoMoreData is true for under 20 stations or a null
         * array, so 19 gives true and 20 gives false. A failure broadcast uses failureAction and
         * carries firstError plus the error enum.
         */
        @Override
        protected void onPostExecute(final RadioDotComErrorCode radioDotComErrorCode) {
            final Intent intent = new Intent();
            if (radioDotComErrorCode == RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                intent.setAction(successAction);
                boolean noMoreData = false;
                intent.putExtra("ResultSet", stationResult);
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.position", parameters.getPosition());
                intent.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", parameters.isShuffle());
                final Station[] stations = stationResult.getStations();
                final int length = (stations == null ? 0 : stations.length);
                if ((stationResult != null && stationResult.getStations() != null
                        && stationResult.getStations().length < 20)
                        || length == 0) {
                    noMoreData = true;
                }
                intent.putExtra("NoMoreData", noMoreData);
            } else {
                intent.setAction(failureAction);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code", firstError);
                intent.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", radioDotComErrorCode);
            }
            broadcaster.sendBroadcast(intent);
        }

        /**
         * Page size passed to fetchStations.
         */
        @Override
        public void onIndexChanged(final int value) {
            this.limit = value;
        }

        @Override
        public void onManagerChanged(final androidx.localbroadcastmanager.content.LocalBroadcastManager value) {
            this.broadcaster = value;
        }

        @Override
        public void onTextChanged(final String value) {
            this.failureAction = value;
        }

        /**
         * A value other than a ParameterHolder makes the cast throw ClassCastException.
         */
        @Override
        public void onValueChanged(final Object value) {
            this.parameters = (ParameterHolder) value;
        }
    }
}
