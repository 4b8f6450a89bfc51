/*
 * Lists chart artists by giving ArtistListFragment the page fetch, the fail and success broadcast
 * action names, and a log tag.
 */
package com.solrovia.playfi.deezer.ui.charts;

import com.solrovia.playfi.deezer.ui.content.ArtistListFragment;
import com.solrovia.playfi.sdk.deezer.models.ArtistDataSet;

/**
 * A fragment that displays the Deezer charts artists.
 */
public class ChartArtistsFragment extends ArtistListFragment {

    @Override
    protected ArtistDataSet fetchArtists(final int pIndex) {
        // pIndex goes unchanged to getArtistsPage as the start of the page to load.
        return deezerManager.getArtistsPage(pIndex);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.charts_artists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.charts_artists_success";
    }

    @Override
    public String getLogTag() {
        return "DeezerChartArtistsFragment";
    }

}
