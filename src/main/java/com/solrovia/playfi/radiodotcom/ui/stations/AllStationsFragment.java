/*
 * Lists all stations with no filtering. fetchStations passes only the paging values to the
 * singleton and leaves the market and genre filters both null. The title comes from a string
 * resource, and the rest is fixed action bar configuration, action names and a log tag.
 */
package com.solrovia.playfi.radiodotcom.ui.stations;

import com.philips.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.d.StationLoader;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsStationsFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * This class is responsible for showing a list of all stations.
 */

public class AllStationsFragment extends AbsStationsFragment implements StationLoader {

    /**
     * The singleton takes limit before offset, so the two swap places. The third argument is the
     * market filter and the fourth the genre filter.
     */
    @Override
    public StationDataSet fetchStations(RadioDotComSingleton singleton, int offset, int limit, Object owner) throws RadioDotComException {
        return singleton.getStations(limit, offset, null, null);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.RadioDotCom_All_Stations);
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
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.AllStationsFragment.stations_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.AllStationsFragment.stations_success";
    }

    @Override
    public String getLogTag() {
        return "AllStationsFragment";
    }
}
