/*
 * Station list for one genre: the name comes from the fragment arguments, titles the action bar,
 * and is passed to PlaybackManager.findSession to fetch stations. StationListFragment does the
 * rest, with subtext shown, select mode on, and the two action names for its failure and success
 * broadcasts.
 */
package com.solrovia.playfi.pandora.ui.browse;

import android.os.Bundle;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.pandora.ui.station.StationListFragment;
import com.solrovia.playfi.pandora2.StationResultSet;
import com.solrovia.playfi.pandora2.PlaybackManager;

public class GenreStationsFragment extends StationListFragment {

    private String genreName;

    @Override
    public String getLogTag() {
        return "PandoraGenreStationsFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreate [" + this + "]");

        super.onCreate(savedInstanceState);

        // Without arguments genreName stays null, and that null then reaches findSession and the
        // title.
        if (getArguments() != null) {
            genreName = getArguments().getString("com.solrovia.playfi.pandora.extra.genre_name");
        }
    }

    @Override
    protected StationResultSet fetchStations() {
        return PlaybackManager.getInstance().findSession(genreName);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return genreName;
    }

    @Override
    protected boolean showsSubtext() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.pandora.genre_stations_result_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.pandora.genre_stations_result_success";
    }

    @Override
    protected boolean isSelectMode() {
        return true;
    }

}
