/*
 * Lists stations for the markets the singleton reports. fetchStations looks up the market set and
 * passes all its ids as the market filter, with no genre filter. The title comes from a string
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
 * This class is responsible for showing a list of stations under a particular location.
 */

public class LocalStationsFragment extends AbsStationsFragment implements StationLoader {

    /**
     * The market lookup runs inside every fetch, so each page makes two singleton calls. Unlike
     * LocalPodcastFragment, this method uses the incoming offset.
     */
    @Override
    public StationDataSet fetchStations(RadioDotComSingleton singleton, int offset, int limit, Object owner) throws RadioDotComException {
        return singleton.getStations(limit, offset, singleton.getMarkets().getMarketIDs(), null);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.RadioDotCom_Local_Stations);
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
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocalStationsFragment.stations_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocalStationsFragment.stations_success";
    }

    @Override
    public String getLogTag() {
        return "LocalStationsFragment";
    }
}
