/*
 * Lists all album results for a search query, starting from the album set that the predictive
 * results screen passes in its arguments. The base album list calls loadAlbums with limit and
 * offset: the first page comes from the arguments with no request, and later pages run an
 * album-only search for the same query. The query is also the action bar title.
 */
package com.solrovia.playfi.kkbox.ui.search;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsAlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

public class SearchAlbumsFragment extends AbsAlbumListFragment {

    private String searchQuery;
    private AlbumDataSet albumDataSet;

    @Override
    protected AlbumDataSet loadAlbums(int limit, int offset) throws KKBoxException {
        // Offset 0 returns the passed-in set unchanged, which is null if the arguments lacked
        // ResultSet.
        if (offset == 0) {
            return albumDataSet;
        } else {
            int[] type = new int[1];
            type[0] = PlayfiAppCredentials.SearchType.ALBUM.ordinal();
            return kkboxManager.search(searchQuery, type, limit, offset).getAlbumDataSet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments, both the query and the seed set stay null.
        if (arguments != null) {
            searchQuery = arguments.getString("com.solrovia.playfi.kkbox.extra.search_query");
            albumDataSet = (AlbumDataSet) arguments.getSerializable("ResultSet");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return searchQuery;
    }

    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_albums_failed";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.search_albums_success";
    }

    @Override
    public String getLogTag() {
        return "SearchAlbumsFragment";
    }

}
