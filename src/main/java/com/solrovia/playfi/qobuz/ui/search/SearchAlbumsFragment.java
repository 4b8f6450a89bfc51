/*
 * Lists Qobuz albums that match a search query by giving QobuzAlbumListBase a page loader and a
 * quoted action bar title. The query is read from the fragment arguments in onCreate, and loadPage
 * uses it for every page request.
 */
package com.solrovia.playfi.qobuz.ui.search;

import android.os.Bundle;

import com.solrovia.playfi.qobuz.ui.widgets.QobuzAlbumListBase;
import com.solrovia.playfi.sdk.qobuz.models.AlbumDataSet;
import com.solrovia.playfi.sdk.qobuz.models.QobuzException;

/**
 * Fragment responsible for rendering a list of {@link Album} objects that match the given search query
 */
public class SearchAlbumsFragment extends QobuzAlbumListBase {
    /**
     * Set once in onCreate; both loadPage and getActionBarTitle read it.
     */
    private String searchQuery;

    @Override
    protected AlbumDataSet loadPage(int offset, int limit) throws QobuzException {
        return session.getAlbumDataSet(searchQuery, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            searchQuery = bundle.getString("com.solrovia.playfi.qobuz.extra.search_query");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Wraps the query in double quotes, so a search for jazz shows "jazz" as the title.
        return "\"" + searchQuery + "\"";
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "SearchAlbumsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.qobuz.ui.search.albums_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.qobuz.ui.search.albums_success";
    }
}
