/*
 * Lists artists that match a search query passed in the fragment arguments, fetching pages through
 * the inherited tidalManager and titling the action bar with the query. The query is read in
 * onCreate, and both fetchArtists and getActionBarTitle rely on it from then on.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.ArtistResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;

/**
 * {@link com.solrovia.playfi.tidal.ui.widgets.ArtistSearchWidget} that controls the search Artist results screen.
 */
public class SearchArtistsResultFragment extends com.solrovia.playfi.tidal.ui.widgets.ArtistSearchWidget {
    /**
     * Remains null when there are no arguments or no query extra; the null then reaches
     * searchArtists and is used as the title.
     */
    private String searchQuery;

    @Override
    protected ArtistResultSet fetchArtists(int offset, int pageSize) throws TidalException {
        // Paging values are supplied by the inherited artist list; this override only adds the
        // search query.
        return tidalManager.searchArtists(searchQuery, offset, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            // Reads the same search query extra key that SearchFragment2 writes into result
            // fragments.
            searchQuery = args.getString("com.solrovia.playfi.tidal.extra.search_query");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return searchQuery;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        // Enables the customized action bar so the query title and up navigation take effect.
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.search_artists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.search_artists_success";
    }

    @Override
    public String getLogTag() {
        return "TidalSearchArtistsResultFragment";
    }
}
