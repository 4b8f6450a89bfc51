/*
 * Shows a paged list of radio markets by display name and, when a row is tapped, broadcasts that
 * market's id and display name. TaskBindingFragment gets the loader class, its input and its
 * params from the getTask* methods. AsyncMarketsLoaderTask searches for one page of markets on a
 * worker thread and broadcasts either the page, with position, shuffle and NoMoreData extras, or
 * the error details. Every page received is appended to the MarketDataSet held in the
 * SelectionViewModel, and buildItems renders that set as text rows. onAttach has to run first,
 * because it builds the parameter holder given to the task and resets offset to 1.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.playfi.R;
import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.radiodotcom.ui.f.SelectionViewModel;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComErrorCode;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.Market;
import com.solrovia.playfi.sdk.radiodotcom.models.MarketDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.widget.AsyncTaskExecutorService;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;
import com.solrovia.playfi.widget.SelectionListener;
import com.solrovia.playfi.widget.TaskBindingFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to show location
 */
public abstract class AbsLocationFragment extends TaskBindingFragment implements AsyncTaskExecutorService.TaskCallback {

    @Override
    protected int getTitleResId() {
        return -1;
    }

    protected int getNoContentMessageId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // No parent is given and the root is cast to TextView, so generic_emptyview_text must have
        // a TextView root or a ClassCastException follows.
        View emptyView = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) emptyView).setText(getNoContentMessageId());
        return emptyView;
    }

    @Override
    protected int getDefaultLimit() {
        // Keep this in step with the literal 20 used in the page-size checks in
        // onResultSet and AsyncMarketsLoaderTask.onPostExecute.
        return 20;
    }

    /**
     * Anything other than a MarketDataSet makes the cast throw. A null result or a null market
     * array yields no rows. Null markets are skipped, so [M1, null, M2] gives two rows titled by
     * display name, each carrying its Market for onItemClick3.
     */
    @Override
    protected List<ListItem2> buildItems(final Object result) {
        ArrayList<ListItem2> items = new ArrayList<>();

        if (result != null) {
            MarketDataSet dataSet = (MarketDataSet) result;
            Market[] list = dataSet.getMarkets();
            int length = list != null ? list.length : 0;

            for (int index = 0; index < length; index++) {
                if (list[index] != null) {

                    Market market = list[index];
                    ListItem2 item = new ListItem2(ListItemType.LIST_ITEM_TEXT);

                    item.setTitle((CharSequence) market.getDisplayName());
                    item.setData(market);
                    items.add(item);
                }
            }
        }

        return items;
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, final int position, long id, final ListItem2 item) {
        // Only rows carrying a Market send a broadcast. The extras use the display name, the same
        // text shown as the row title.
        if(item.getData() instanceof Market) {
            Market market = (Market) item.getData();
            Intent intent = new Intent();
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.market_id", market.getID());
            intent.putExtra("com.solrovia.playfi.radiodotcom.extra.market_name", market.getDisplayName());
            intent.setAction("com.solrovia.playfi.radio.market_station_Fragment");
            getBroadcastManager().sendBroadcast(intent);
        }
    }

    @Override
    protected void saveResults(Bundle bundle, String key) {
    }

    @Override
    protected void restoreResults(Bundle bundle, String key) {
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // The received intent itself gets the load-failure action, so any extras it already holds
        // are passed on unchanged.
        intent.setAction("com.solrovia.playfi.radiodotcom_load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Context context) {
        // super.onAttach runs before the singletons are cached, so the base class is attached
        // first.
        Logger.debug(logTag, "onAttach this [" + this + "]");

        super.onAttach(context);
        this.playerManager = PlayerManager.getInstance();
        this.appState = AppSession.getInstance();
        this.radioDotComService = RadioDotComSingleton.getInstance();
        // Each attach builds a fresh holder for the task to read position and shuffle from. offset
        // is reset to 1 so paging starts again from the first page.
        this.listAdapter = new ParameterHolder();
        offset = 1;
    }

    /**
     * The getter and setter cast viewModel to SelectionViewModel, which is valid because
     * getViewModelClass names that class.
     */
    protected void setMarketDataSet(MarketDataSet dataSet) {
        ((SelectionViewModel) viewModel).market = dataSet;
    }

    protected MarketDataSet getMarketDataSet() {
        return ((SelectionViewModel)viewModel).market;
    }

    @Override
    protected String getTaskTag() {
        return null;
    }

    @Override
    protected AsyncTaskExecutorService.TaskCallback getTaskCallback() {
        return this;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_RadioDotCom;
    }

    @Override
    protected Class<? extends SelectionListener> getTaskClass() {
        return AsyncMarketsLoaderTask.class;
    }

    @Override
    protected Object getTaskParams() {
        return this.listAdapter;
    }

    @Override
    protected Object getTaskInput() {
        return RadioDotComSingleton.getInstance();
    }

    /**
     * Gives back the merged market set collected so far, in the form buildItems expects.
     */
    @Override
    protected Object getSavedResult() {
        return ((SelectionViewModel)viewModel).market;
    }

    @Override
    public boolean onResult(String taskTag, Intent intent) {
        Logger.error(getLogTag(), "onResult");
        return true;
    }

    /**
     * A MarketDataSet with a non-null market array is merged, offset is incremented and the page
     * length is returned. 20 markets leave noMoreData false and move offset from 1 to 2, while 5
     * markets set it true. Anything else returns 0 and changes neither offset nor noMoreData.
     */
    @Override
    public int onResultSet(String taskTag,
                                        Object result,
                                        Intent intent,
                                        boolean isAsyncTaskRunning) {
        Logger.error(getLogTag(), "onResultSet");

        if(result instanceof MarketDataSet) {
            MarketDataSet marketDataSet = (MarketDataSet) result;

            if(marketDataSet.getMarkets() != null) {
                mergeMarketDataSet(marketDataSet);
                offset++;

                // A full page means more data may follow
                int count = marketDataSet.getMarkets().length;
                noMoreData = count < 20;

                return marketDataSet.getMarkets().length;
            }
        }

        return 0;
    }

    @Override
    public void onTaskCanceled(String taskTag) {
        Logger.error(getLogTag(), "onTaskCanceled");

    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return SelectionViewModel.class;
    }

    @Override
    protected int getResultCode(final Intent intent) {
        // The page comes from the ResultSet extra. If it is absent, the null is dropped by the
        // merge, but the method still returns 1.
        MarketDataSet dataSet = (MarketDataSet) intent.getSerializableExtra("ResultSet");
        mergeMarketDataSet(dataSet);
        return 1;
    }

    /**
     * The first page is kept as is. Each later page is joined behind the stored markets in a new
     * MarketDataSet, so [M1] plus [M2, M3] gives [M1, M2, M3], and duplicates are kept.
     */
    private void mergeMarketDataSet(final MarketDataSet dataSet) {
        if (dataSet != null) {
            if (getMarketDataSet() != null) {
                MarketDataSet result = new MarketDataSet();
                result.setMarkets((Market[]) org.apache.commons.lang3.ArrayUtils.addAll(getMarketDataSet().getMarkets(), dataSet.getMarkets()));
                setMarketDataSet(result);
            } else {
                setMarketDataSet(dataSet);
            }
        }
    }

    /**
     * Handed to the task as its params, and the task reads getPosition and isShuffle from it when
     * a load succeeds.
     */
    private ParameterHolder listAdapter;
    protected AppSession appState;
    protected PlayerManager playerManager;
    protected RadioDotComSingleton radioDotComService;

    /**
     * AsyncTask to get Radio.com data
     */
    public static class AsyncMarketsLoaderTask extends PriorityTask<Void, Void, RadioDotComErrorCode> implements SelectionListener {

        /**
         * Set by the constructor and overwritten if onItemChanged provides another service
         * instance.
         */
        private RadioDotComSingleton radioService;
        private ParameterHolder listState;

        /**
         * Remains null until a search completes without throwing.
         */
        private MarketDataSet marketResult;
        private LocalBroadcastManager callback;
        /**
         * successAction is set through onLabelChanged and failureAction through onTextChanged, and
         * they become the broadcast action for each outcome.
         */
        private String successAction;
        private String failureAction;
        /**
         * startIndex and pageSize go straight into searchMarkets.
         */
        private int startIndex;
        private int pageSize;
        private com.solrovia.playfi.sdk.radiodotcom.models.Error lastError;

        /**
         * Each listener callback stores a single value. The manager, list state and both actions
         * must be supplied before onPostExecute, which uses them unchecked.
         */
        @Override
        public void onManagerChanged(LocalBroadcastManager manager) {
            this.callback = manager;
        }

        @Override
        public void onIndexChanged(int value) {
            this.startIndex = value;
        }

        @Override
        public void onValueChanged(Object value) {
            this.listState = (ParameterHolder) value;
        }

        @Override
        public void onCountChanged(int value) {
            this.pageSize = value;
        }

        @Override
        public void onLabelChanged(String value) {
            this.successAction = value;
        }

        @Override
        public void onTextChanged(String value) {
            this.failureAction = value;
        }

        @Override
        public void onItemChanged(Object item) {
            this.radioService = (RadioDotComSingleton) item;
        }

        /**
         * Default constructor
         */
        public AsyncMarketsLoaderTask() {
            this.radioService = RadioDotComSingleton.getInstance();
        }

        @Override
        protected RadioDotComErrorCode doInBackground(Void... params) {
            RadioDotComErrorCode errorCode = RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS;
            try {
                String[] fields = {"name"};
                marketResult = radioService.searchMarkets(startIndex, pageSize, fields);
            } catch (RadioDotComException apie) {
                errorCode = apie.getErrorEnum();
                lastError = apie.getFirstError();
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(RadioDotComErrorCode code) {
            Intent i = new Intent();

            if (code == RadioDotComErrorCode.PLAYFI_RADIO_DOT_COM_SUCCESS) {
                i.setAction(successAction);
                i.putExtra("ResultSet", marketResult);
                i.putExtra("com.solrovia.playfi.radiodotcom.extra.position", listState.getPosition());
                i.putExtra("com.solrovia.playfi.radiodotcom.extra.is_shuffle", listState.isShuffle());
                Market[] list = marketResult.getMarkets();
                int length = list != null ? list.length : 0;
                i.putExtra("NoMoreData", (marketResult != null && marketResult.getMarkets() !=null &&
                        (marketResult.getMarkets().length < 20))
                        || length == 0);
            } else {
                i.setAction(failureAction);
                i.putExtra("com.solrovia.playfi.radiodotcom.error_code", lastError);
                i.putExtra("com.solrovia.playfi.radiodotcom.error_code_enum", code);
            }
            // The broadcast goes through the manager given in onManagerChanged.
            callback.sendBroadcast(i);
        }
    }
}
