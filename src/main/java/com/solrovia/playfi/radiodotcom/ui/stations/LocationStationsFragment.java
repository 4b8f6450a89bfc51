/*
 * Lists stations for one market given in the fragment arguments. onCreate reads the market id and
 * name, fetchStations passes the id as a one-element market filter with no genre filter, and the
 * name becomes the action bar title. Without arguments the id stays 0 and the title stays null.
 */
package com.solrovia.playfi.radiodotcom.ui.stations;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.d.StationLoader;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsStationsFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * This class is responsible for showing a list of stations under a particular location.
 */

public class LocationStationsFragment extends AbsStationsFragment implements StationLoader {

    /**
     * Unlike LocalStationsFragment, which asks the singleton for markets, this id comes only from
     * the arguments.
     */
    private int marketId;
    private String marketName;

    /**
     * Limit and offset are swapped into the singleton's order, and the market filter takes this
     * single id.
     */
    @Override
    public StationDataSet fetchStations(RadioDotComSingleton singleton, int offset, int limit, Object owner) throws RadioDotComException {
        return singleton.getStations(limit, offset, new int[]{marketId}, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave the id at 0 and the name null.
        if (getArguments() != null) {
            marketId = getArguments().getInt("com.solrovia.playfi.radiodotcom.extra.market_id");
            marketName = getArguments().getString("com.solrovia.playfi.radiodotcom.extra.market_name");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return marketName;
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
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocationStationsFragment.stations_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.LocationStationsFragment.stations_success";
    }

    @Override
    public String getLogTag() {
        return "LocationStationsFragment";
    }
}
