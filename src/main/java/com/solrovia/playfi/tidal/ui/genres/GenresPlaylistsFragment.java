package com.solrovia.playfi.tidal.ui.genres;

import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.tidal.ui.search.SectionSearchMenuFragment;

/**
 * Fragment for showing Tidal playlists in a genre. This class shares most of the code base with
 * {@link SectionSearchMenuFragment}.
 *
 * @see SectionSearchMenuFragment
 */
public class GenresPlaylistsFragment extends SectionSearchMenuFragment {
    /**
     * Only the genre category and the genre-specific fail and success action names separate this
     * screen from other lists built on SectionSearchMenuFragment.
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
        return "com.solrovia.playfi.tidal.genres_playlists_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.genres_playlists_success";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    private static final String TAG = "TidalGenresPlaylistsFragment";
}
