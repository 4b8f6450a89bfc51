/*
 * Lists the live stations of one city chosen on the location screen. onCreate reads the city id,
 * city name and state name from the fragment arguments, using the same keys the location screen
 * puts in its click broadcast. fetchStations asks the cached station loader for that city, and the
 * title joins the two names.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.lists.LiveStationFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

public class CityContentsFragment extends LiveStationFragment {

    /**
     * All three stay null when no arguments are given, so fetchStations then passes a null city id
     * and the title is empty.
     */
    private String cityId;
    private String cityName;
    private String stateName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cityId = getArguments().getString("com.solrovia.playfi.iheartradio.extra.city_id");
            cityName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.city_name");
            stateName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.state_name");
        }
    }

    @Override
    public LiveStationDataSet fetchStations(int offset, int limit) throws IHeartRadioException {
        // offset and limit are ignored; the genre screen passes a null city id and its genre id,
        // where this passes the city id and -1.
        return iHeartRadioManager.loadStationsCached(getThemedContext(), cityId, -1);
    }


    @Override
    protected CharSequence getActionBarTitle() {
        String title = "";
        // Example: "Austin" and "Texas" give "Austin, Texas"; if either is null the title is
        // empty.
        if(cityName != null && stateName != null)
            title = cityName + ", " + stateName;

        return title;
    }

    @Override
    protected String getFirstActionName() {
        // These are the same action strings GenreContentsFragment returns.
        return "com.solrovia.playfi.iheartradio.genre_contents_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.genre_contents_success";
    }

}
