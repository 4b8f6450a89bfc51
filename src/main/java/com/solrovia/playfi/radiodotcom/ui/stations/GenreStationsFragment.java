/*
 * Lists the stations of one genre. onCreate reads the genre id and name from the fragment
 * arguments, fetchStations sends the id as a one-element genre filter with no market filter, and
 * the name becomes the action bar title. Without arguments the id stays 0 and the title stays
 * null.
 */
package com.solrovia.playfi.radiodotcom.ui.stations;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.d.StationLoader;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsStationsFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;
import com.solrovia.playfi.sdk.radiodotcom.models.StationDataSet;

/**
 * This class is responsible for showing a list of stations that fall under a particular genre.
 */

public class GenreStationsFragment extends AbsStationsFragment implements StationLoader {

    /**
     * Read in onCreate and used as the only genre filter entry on each fetch.
     */
    private int genreId;
    private String genreName;

    @Override
    public StationDataSet fetchStations(RadioDotComSingleton singleton, int offset, int limit, Object owner) throws RadioDotComException {
        return singleton.getStations(limit, offset, null, new int[]{genreId});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id extra reads as 0 and a missing name extra reads as null, which are the
        // Bundle defaults.
        if (getArguments() != null) {
            genreId = getArguments().getInt("com.solrovia.playfi.radiodotcom.extra.genre_id");
            genreName = getArguments().getString("com.solrovia.playfi.radiodotcom.extra.genre_name");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return genreName;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * These action names are namespaced by this class, so they stay separate from the other
     * station fragments' names.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.GenreStationsFragment.stations_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.stations.GenreStationsFragment.stations_success";
    }

    @Override
    public String getLogTag() {
        return "GenreStationFragment";
    }
}
