/*
 * Lists the live stations of one genre. onCreate reads the genre id and name from the fragment
 * arguments; fetchStations asks the cached station loader by genre with no city, and the genre
 * name becomes the title.
 */
package com.solrovia.playfi.iheartradio.ui.browse;

import android.os.Bundle;

import com.solrovia.playfi.iheartradio.ui.lists.LiveStationFragment;
import com.solrovia.playfi.sdk.iheartradio.IHeartRadioException;
import com.solrovia.playfi.sdk.iheartradio.LiveStationDataSet;

/**
 * Fragment that lists the iHeartRadio live stations of a genre.
 */
public class GenreContentsFragment extends LiveStationFragment {

    /**
     * Stays 0 without arguments, and getInt also returns 0 when the key is missing.
     */
    private int genreId;
    private String genreName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genreId = getArguments().getInt("com.solrovia.playfi.iheartradio.extra.genre_id");
            genreName = getArguments().getString("com.solrovia.playfi.iheartradio.extra.genre_name");
        }
    }

    @Override
    public LiveStationDataSet fetchStations(int offset, int limit) throws IHeartRadioException {
        // offset and limit are ignored, so the genre's stations come from a single cached call.
        return iHeartRadioManager.loadStationsCached(getThemedContext(), null, genreId);
    }


    @Override
    protected CharSequence getActionBarTitle() {
        // A missing name gives an empty title rather than null.
        return genreName != null ? genreName : "";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.iheartradio.genre_contents_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.iheartradio.genre_contents_success";
    }

}
