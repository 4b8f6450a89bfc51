/*
 * Lists albums that match a search query passed in the fragment arguments, fetching each page
 * through the inherited service and using the query as the action bar title. onCreate reads the
 * query, and loadAlbums and getActionBarTitle both depend on it afterwards.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.sdk.tidal.AlbumResultSet;
import com.solrovia.playfi.sdk.tidal.TidalException;

/**
 * {@link com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment} for Albums search results.
 */
public class SearchAlbumsResultFragment extends com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment {
    /**
     * Stays null when no arguments or no query extra were supplied; that null then goes to
     * searchAlbums and becomes the title.
     */
    private String searchQuery;

    @Override
    protected AlbumResultSet loadAlbums(int offset, int pageSize) throws TidalException {
        // The offset and page size come from the inherited paging; only the query is added here.
        return service.searchAlbums(searchQuery, offset, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            // Uses the same extra key that SearchFragment2 writes when it creates result screens.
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
        // Turns on the customized action bar so the query title and up setting above apply.
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.search_albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.search_albums_success";
    }

    @Override
    public String getLogTag() {
        return "TidalSearchAlbumsResultFragment";
    }
}
