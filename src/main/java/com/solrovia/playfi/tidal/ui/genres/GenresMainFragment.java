/*
 * Configures the genre list screen on top of AbsGenreFragment2. It supplies genre types for images
 * and category, a title from the string resources, up navigation on a customized bar and a default
 * limit of 25. It also fixes the fail and success action names and the result action string the
 * base class uses.
 */
package com.solrovia.playfi.tidal.ui.genres;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.tidal.ui.widgets.AbsGenreFragment2;

/**
 * Fragment for showing all Tidal genres. This class shares most of the code base with
 * {@link AbsGenreFragment2}.
 *
 * @see AbsGenreFragment2
 */
public class GenresMainFragment extends AbsGenreFragment2 {

    @Override
    protected ImageUrlBuilder.ImageType getImageType() {
        return ImageUrlBuilder.ImageType.TYPE_GENRE;
    }

    @Override
    protected ExploreCategory getGenreType() {
        return ExploreCategory.GENRE;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // Resolved on each call through getResources, which needs the fragment to be attached to a
        // context.
        return getResources().getString(R.string.Genres);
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
    protected int getDefaultLimit() {
        // Passed to the base class as its default limit.
        return 25;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.genres_main_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.genres_main_success";
    }

    @Override
    protected String getResultAction() {
        // Names the action of the single-genre page, the same string GenresFragment's menu flow is
        // reached by.
        return "com.solrovia.playfi.tidal.genres_fragment";
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    private static final String TAG = "TidalGenresMainFragment";
}
