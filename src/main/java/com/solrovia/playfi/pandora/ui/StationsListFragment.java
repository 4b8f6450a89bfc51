/*
 * Specializes the shared StationListFragment for the user's saved stations under the Pandora
 * theme. Stations are fetched from the current PlaybackManager session. It also supplies the
 * action names and log tag that the base class asks for.
 */
package com.solrovia.playfi.pandora.ui;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.pandora.ui.station.StationListFragment;
import com.solrovia.playfi.pandora2.ErrorCodeException;
import com.solrovia.playfi.pandora2.PlaybackManager;
import com.solrovia.playfi.pandora2.StationResultSet;

public class StationsListFragment extends StationListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Creating the saved-stations list clears the names recorded in FragmentNameTracker.
        FragmentNameTracker.getInstance().clearFragmentNames();
    }

    @Override
    protected StationResultSet fetchStations() throws ErrorCodeException {
        return PlaybackManager.getInstance().getCurrentSession();
    }

    @Override
    protected boolean isSavedStations() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected String getFirstActionName() {
        // The first action name is the failure broadcast and the second is the success broadcast.
        return "com.solrovia.playfi.pandora.station_list_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.pandora.station_list_success";
    }

    @Override
    public String getLogTag() {
        return "StationsListFragment";
    }
}
