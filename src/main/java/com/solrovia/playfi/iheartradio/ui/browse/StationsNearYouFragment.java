/*
 * Supplies the live-station list and header for a stations-near-you screen built on
 * LiveStationFragment. fetchStations chooses its query from values stored in
 * SecureSharedPreferences: a saved market ID comes first, then a saved latitude and longitude
 * pair, and otherwise a request with neither. getHeaderText reads the city of the first market of
 * the first station held in the ContentViewModel, so it stays empty until liveStations is set
 * there.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import com.philips.playfi.R;
import com.solrovia.playfi.iheartradio.ui.lists.LiveStationFragment;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStation;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;
import com.solrovia.playfi.iheartradio.content.ContentViewModel;

public class StationsNearYouFragment extends LiveStationFragment {

    @Override
    public LiveStationDataSet fetchStations(int limit, int offset) throws IHeartRadioException {
        // Calls getActivity(), so fetching throws if the fragment is not attached to an activity.
        SecureSharedPreferences sharedPrefs = SecureSharedPreferences.getInstance(getActivity().getApplicationContext());
        // retrieve any market ID
        String marketId = sharedPrefs.getString2("com.solrovia.playfi.iheartradio.extra.marketId", "");

        LiveStationDataSet params;

        // A missing key returns the empty default, so an absent market ID and an empty saved one
        // both take the location branch.
        if (marketId.contentEquals("")) { // no market ID saved, use latitude/longitude
            String latitude = sharedPrefs.getString2("com.solrovia.playfi.iheartradio.extra.latitude", "");
            // The key reads "logitude"; if nothing is stored under exactly that key, this stays at
            // its empty default and the location is not used.
            String longitude = sharedPrefs.getString2("com.solrovia.playfi.iheartradio.extra.logitude", "");

            // If either coordinate is missing, both are dropped and the request sends the device
            // ID, session key and app version instead.
            if (latitude.contentEquals("") || longitude.contentEquals("")) { // no value has been saved for the latitude/longitude
                // loadLiveStations takes offset before limit, the reverse of this method's
                // parameter order.
                params = iHeartRadioManager.loadLiveStations(offset, limit, iHeartRadioManager.getDeviceId(), iHeartRadioManager.getSessionKey(), "", iHeartRadioManager.getAppVersion(), "", "", "", false, "");
            } else { // use saved latitude/longitude
                // Only latitude and longitude are sent here; the device ID, session key and app
                // version arguments are left empty.
                params = iHeartRadioManager.loadLiveStations(offset, limit, "", "", "", "", "", latitude, longitude, false, "");
            }
        } else { // use marketID
            // The market ID goes in the argument position that the no-location call fills with the
            // session key.
            params = iHeartRadioManager.loadLiveStations(offset, limit, iHeartRadioManager.getDeviceId(), marketId, "", "", "", "", "", false, "");
        }
        return params;
    }

    /**
     * Returns the city of the first market of the first loaded live station, or an empty string.
     */
    @Override
    protected String getHeaderText() {
        final String defaultString = "";

        // Each null or empty level returns the empty header instead of throwing.
        if (((ContentViewModel) viewModel).liveStations == null ||
                ((ContentViewModel) viewModel).liveStations.getLivestations() == null ||
                ((ContentViewModel) viewModel).liveStations.getLivestations().length <= 0) {
            return defaultString;
        }

        LiveStation liveStation = ((ContentViewModel) viewModel).liveStations.getLivestations()[0];

        if (liveStation == null || liveStation.getMarkets() == null || liveStation.getMarkets().length <= 0 || liveStation.getMarkets()[0].getCity() == null) {
            return defaultString;
        } else {
            return liveStation.getMarkets()[0].getCity();
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getContext().getResources().getString(R.string.IHeartRadio_Stations_Near_You);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.stations_near_you_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.stations_near_you_success";
    }

    @Override
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected boolean hasNoMoreData() {
        // Reports no further pages regardless of how many stations came back.
        return true;
    }
}
