/*
 * Album tab of the search results: an AlbumListFragment whose pages come from
 * DeezerFacade.searchAlbums for the query in the arguments. It adds its own broadcast action
 * names, the album context menu and a no-matching-albums empty message.
 */
package com.solrovia.playfi.deezer.ui.search;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.philips.playfi.R;
import com.solrovia.playfi.deezer.ui.content.AlbumListFragment;
import com.solrovia.playfi.sdk.deezer.DeezerFacade;
import com.solrovia.playfi.sdk.deezer.models.AlbumDataSet;

public class SearchAlbumResultsFragment extends AlbumListFragment {

    /**
     * Set once in onCreate. It stays null when the fragment has no arguments.
     */
    private String query;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            query = getArguments().getString("com.solrovia.playfi.deezer.extra.search_query");
        }
    }

    @Override
    protected AlbumDataSet fetchAlbums(int offset) {
        // The base class supplies the offset for paging. The query is read on every call, so each
        // page uses the same search text.
        return DeezerFacade.getInstance().searchAlbums(query, offset);
    }

    @NonNull
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.deezer.search_albums_load_fail";
    }

    @NonNull
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.deezer.search_albums_load_success";
    }

    @NonNull
    @Override
    public String getLogTag() {
        return "DeezerSearchAlbumResultsFragment";
    }

    @Override
    protected int getContextMenuResId() {
        return R.menu.deezer_album_menu;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Matching_Albums;
    }
}
