/*
 * Shows the states as disabled header rows, each followed by its cities, and broadcasts the city
 * the user picks so its station list can open. CitiesLoadTask loads the states and cities in
 * doInBackground from the sdk AppSession that onAttach stores. It wraps them in a ResultSet and
 * broadcasts it on the success action, or sends the error code on the failure action.
 * getResultCode reads a ResultSet from the "ResultSet" extra, keeps it in the ContentViewModel and
 * returns the number of states. buildItems turns that result into rows, asking dataManager for
 * each state's cities. dataManager is only set in onAttach, so both paths need the fragment
 * attached.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;
import com.solrovia.playfi.iheartradio.ui.IHeartRadioManager;
import com.solrovia.playfi.sdk.iheartradio.CitiesDataSet;
import com.solrovia.playfi.sdk.iheartradio.City;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioError;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.AppSession;
import com.solrovia.playfi.sdk.iheartradio.State;
import com.solrovia.playfi.sdk.iheartradio.StateDataSet;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for the iHeartRadio "Browse by Location" screen. It lists the cities grouped by state. When a city is
 * selected, its id, name and state name are broadcast so that the station list for that city can be shown.
 */
public class BrowseByLocationFragment extends ItemListFragment {

    /**
     * Null until onAttach runs; the load task and buildItems both call it without a null check.
     */
    protected AppSession dataManager;
    // Holds the city and state of a list item.
    public class CityItem{
        private final String cityName;
        private final String cityId;
        private final String stateId;
        private final String stateName;

        /**
         * Values are stored as given, so a null name or id from the City or State is carried
         * unchanged into the click broadcast's extras.
         */
        public CityItem(String cityName, String cityId, String stateId, String stateName) {
            this.cityName = cityName;
            this.cityId = cityId;
            this.stateId = stateId;
            this.stateName = stateName;
        }

        public String getCityId() {
            return cityId;
        }

        public String getCityName() {
            return cityName;
        }

        public String getStateName() {
            return stateName;
        }

    }

    @Override
    protected Drawable getHomeAsUpIndicator(){
        // The fully qualified name picks the app-level AppSession, since the imported AppSession
        // is the sdk one held in dataManager; it combines the theme's back arrow with the service
        // icon into one drawable.
        return com.solrovia.playfi.AppSession.combineImages(getResources(),com.solrovia.playfi.AppSession.getThemeResourceId(getThemedContext(), R.attr.ic_arrow_back_small),R.drawable.iheartradio_ab_main_icon);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.IHeartRadio_Browse_By_Location);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here because buildItems and CitiesLoadTask both use it; getInstance is called on
        // each attach.
        dataManager = AppSession.getInstance();
    }

    @Override
    protected void handleBroadcast(Intent intent) {
        // Re-targets the incoming intent to the load_failure action and re-sends it, so all of its
        // extras go along unchanged.
        intent.setAction("com.solrovia.playfi.iheartradio.load_failure");
        getBroadcastManager().sendBroadcast(intent);
    }

    @Override
    protected BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // offset and limit are ignored: the task loads every state and city in one go, which is
        // why its success broadcast sets NoMoreData.
        return new CitiesLoadTask();
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 data) {
        // Header rows carry no data, so only rows whose data is a CityItem lead to a broadcast.
        if (data != null) { 
            if(data.getData() instanceof CityItem) {
                // While an update is pending the click only shows a toast; nothing is broadcast
                // and the user has to tap again later.
                if (IHeartRadioManager.getInstance().isPendingUpdate()) {
                    Toast.makeText(getThemedContext(),R.string.IHeartRadio_Please_Wait_Downloading_Alert,Toast.LENGTH_SHORT).show();
                } else {
                    CityItem cityItem = (CityItem) data.getData();
                    Intent intent = new Intent();
                    // These three keys must match the ones CityContentsFragment reads in
                    // onCreate.
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.city_id", cityItem.getCityId());
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.city_name", cityItem.getCityName());
                    intent.putExtra("com.solrovia.playfi.iheartradio.extra.state_name", cityItem.getStateName());
                    // The action names the city contents screen; whatever receives this broadcast
                    // reads the three extras above.
                    intent.setAction(getResultAction());
                    getBroadcastManager().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Get the action to broadcast when a city has been selected.
     *
     * @return  {@link String} URI of the broadcast action for this fragment.
     */
    private String getResultAction() {
        return "com.solrovia.playfi.iheartradio.city_contents_fragment";
    }

    /**
     * Nothing is written to the Bundle; the loaded ResultSet is kept in the ContentViewModel by
     * getResultCode and handed back by getSavedResult.
     */
    @Override
    protected void saveResults(Bundle outState, String key) {
    }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
    }

    @Override
    protected Class<? extends ViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    @Override
    protected Object getSavedResult() {
        // The cast relies on getViewModelClass naming ContentViewModel; contentList stays null
        // until getResultCode has stored a result.
        return ((ContentViewModel) viewModel).contentList;
    }

    @Override
    protected int getDefaultLimit() {
        return 20;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_IHeartRadio;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected List<ListItem2> buildItems(Object results) {
        // Anything other than a ResultSet, null included, yields an empty list.
        List<ListItem2> items = new ArrayList<>();
        // Bind the results.
        if(results instanceof ResultSet){
            ResultSet resultSet = (ResultSet) results;
            // Create a list item for each state and corresponding cities.
            StateDataSet states = resultSet.getStates();
            // A null or empty state array leaves the list empty.
            if(states.getStateInfo() != null && states.getStateInfo().length > 0){

                // Create an item for each city under the state.
                for(State state : states.getStateInfo()){
                    if (state != null) {
                        // Start with the header.
                        ListItem2 headerItem = new ListItem2(ListItemType.LIST_ITEM_HEADER);
                        // Upper-cased with the device's default locale, e.g. "Texas" becomes
                        // "TEXAS"; the header is disabled so it cannot be clicked.
                        headerItem.setTitle(state.getStateName().toUpperCase(Locale.getDefault()));
                        headerItem.setEnabled(false);
                        items.add(headerItem);

                        // Cities are looked up in dataManager by state id, not taken from the
                        // ResultSet; a state with no cities keeps only its header. Example: states
                        // A (cities x, y) and B (none) give rows A, x, y, B.
                        CitiesDataSet cityEntry = dataManager.getCities(state.getStateId());

                        if(cityEntry != null && cityEntry.getCities() != null && cityEntry.getCities().length > 0) {

                            for(City city : cityEntry.getCities()){
                                // Null city entries are skipped, leaving no gap in the list.
                                if(city != null){
                                    ListItem2 rawItem = new ListItem2(ListItemType.LIST_ITEM_TEXT);
                                    rawItem.setTitle(city.getName());
                                    // The row title and the CityItem's name both come from
                                    // city.getName(); the state fields are copied so the click
                                    // handler needs no further lookup.
                                    rawItem.setData(new CityItem(city.getName(),city.getCityId(),state.getStateId(),state.getStateName()));
                                    items.add(rawItem);
                                }
                            }

                        }
                    }
                }
            }
        }

        return items;
    }

    @Override
    protected int getResultCode(Intent intent) {
        // The key matches the one CitiesLoadTask writes; the ResultSet is stored in the view model
        // even when null, replacing any earlier result.
        ResultSet contentList = (ResultSet) intent.getSerializableExtra("ResultSet");
        ((ContentViewModel) viewModel).contentList = contentList;
        if( contentList != null ) {
            // Example: a result holding 50 states returns 50; a null result, state set or state
            // array returns 0.
            if( contentList.getStates() != null && contentList.getStates().getStateInfo() != null ) {
                // The result code is the number of states received.
                return contentList.getStates().getStateInfo().length;
            }
        }
        return 0;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        // Inflated with no parent; the cast assumes the layout's root view is a TextView.
        View view = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        ((TextView) view).setText(R.string.Rhapsody_No_Stations_Found);
        return view;
    }

    @Override
    protected int getTitleResId() {
        return R.string.Rdio_No_More_Data;
    }

    @Override
    protected String getFirstActionName() {
        // This failure action and the success action below are the ones CitiesLoadTask sends on,
        // so the two pairs must stay in step.
        return "com.solrovia.playfi.iheartradio.browse_by_location_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.browse_by_location_success";
    }

    @Override
    public String getLogTag() {
        return "IHeartRadioBrowseByLocation";
    }

    /**
     * Loads the states and cities and broadcasts the result.
     */
    private class CitiesLoadTask extends PriorityTask<Void, Void, IHeartRadioError> {
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if loading threw.
         */
        private ResultSet resultSet;
        @Override
        protected IHeartRadioError doInBackground(Void... params) {

            // Starts as SUCCESS and is replaced only by the error carried in an
            // IHeartRadioException; other exceptions are not caught here.
            IHeartRadioError returnStatus = IHeartRadioError.SUCCESS;
            try {
                // States load before cities; if either throws, resultSet is never built and only
                // the error is returned.
                StateDataSet states = dataManager.getStates(getThemedContext());
                CitiesDataSet citiesDataSet = dataManager.loadCities(getThemedContext());
                resultSet = new ResultSet(); // Create the resultSet to hold both states and cities for use in the UI.
                resultSet.setCities(citiesDataSet);
                resultSet.setStates(states);
            } catch (IHeartRadioException irdException) {
                returnStatus = irdException.getIHeartRadioErrorEnum();
            }

            return returnStatus;
        }

        @Override
        protected void onPostExecute(IHeartRadioError error) {

            // Only SUCCESS sends the ResultSet; any other error value goes to the failure branch.
            if (error == IHeartRadioError.SUCCESS) {

                Intent resultIntent = new Intent();
                resultIntent.setAction(getSecondActionName());
                // Passed as a Serializable extra, so ResultSet and the data sets inside it must be
                // serializable for the broadcast to carry them.
                resultIntent.putExtra("ResultSet", resultSet);
                // There are no further pages for this data.
                // Set NoMoreData to true.
                resultIntent.putExtra("NoMoreData", true);
                getBroadcastManager().sendBroadcast(resultIntent);

            } else {

                Intent resultIntent = new Intent();
                resultIntent.setAction(getFirstActionName());
                // The error enum travels as a Serializable extra under the error_code key.
                resultIntent.putExtra("com.solrovia.playfi.iheartradio.error_code", error);
                getBroadcastManager().sendBroadcast(resultIntent);

            }

        }
    }
}
