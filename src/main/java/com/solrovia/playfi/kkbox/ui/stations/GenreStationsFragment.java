/*
 * Shows the stations of one genre category. onCreate reads the category name from the fragment
 * arguments. The inherited list machinery then calls fetchStations, which asks the KKBOX manager
 * for that category's stations, and the same name becomes the action bar title.
 */
package com.solrovia.playfi.kkbox.ui.stations;

import android.os.Bundle;

import com.solrovia.playfi.kkbox.ui.widgets.StationListFragment;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.StationDataSet;

public class GenreStationsFragment extends StationListFragment {
    private String mCategoryName;

    @Override
    public StationDataSet fetchStations(PlayfiAppCredentials.MarketRegion region, int offset, int limit) {
        // Loads by category name alone; region, offset and limit do not change the request.
        return kkboxManager.getStationData(mCategoryName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Same key that AbsMultiSectionFragment puts in the intent when a genre row is tapped;
            // without arguments the name stays null for both the fetch and the title.
            mCategoryName = arguments.getString("com.solrovia.playfi.kkbox.extra.category.name");
            System.out.println(" GenreStationsFragment mCategoryName = " + mCategoryName);
        }
    }


    @Override
    protected PlayfiAppCredentials.StationType getStationListType() {
        return PlayfiAppCredentials.StationType.TYPE_GENRE_STATION;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return mCategoryName;
    }

    @Override
    protected int getTitleResId() {
        return -1;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }


    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.gener_stations_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.gener_stations_success";
    }

    @Override
    public String getLogTag() {
        return "GenreStationsFragment";
    }

}
