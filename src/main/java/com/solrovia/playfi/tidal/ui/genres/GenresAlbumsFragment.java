package com.solrovia.playfi.tidal.ui.genres;

import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.tidal.ui.search.AlbumsSearchMenuFragment;

/**
 * Fragment for showing all albums in a Tidal genre. This class shares most of the code base with
 * {@link AlbumsSearchMenuFragment}.
 *
 * @see AlbumsSearchMenuFragment
 */
public class GenresAlbumsFragment extends AlbumsSearchMenuFragment {
    /**
     * Only the genre category and the genre-specific fail and success action names separate this
     * screen from other album lists built on AlbumsSearchMenuFragment.
     */
    @Override
    protected ExploreCategory getContentType() {
        return ExploreCategory.GENRE;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.genres_albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.genres_albums_success";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    private static final String TAG = "TidalGenresAlbumsFragment";
}
