/*
 * Sets up AbsGenreFragment2 as the moods landing screen. It supplies the MOODS category, the mood
 * image type for ImageUrlBuilder and a title taken from resources. It also supplies the failure,
 * success and result action names and the log tag that the base class reads through these
 * overrides.
 */
package com.solrovia.playfi.tidal.ui.playlistcontents;

import com.philips.playfi.R;
import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.sdk.tidal.ImageUrlBuilder;
import com.solrovia.playfi.tidal.ui.widgets.AbsGenreFragment2;

/**
 * A fragment that shows the mood playlists.
 */
public class MoodPlaylistsMainFragment extends AbsGenreFragment2 {

    @Override
    protected ImageUrlBuilder.ImageType getImageType() {
        return ImageUrlBuilder.ImageType.TYPE_MOOD;
    }

    @Override
    protected ExploreCategory getGenreType() {
        return ExploreCategory.MOODS;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // getResources needs the fragment to be attached, so the base class can only ask for the
        // title after attachment.
        return getResources().getString(R.string.Tidal_Moods);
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
        return "com.solrovia.playfi.tidal.playlists_main_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.playlists_main_success";
    }

    /**
     * This third action string has no fail or success suffix and is kept apart from the two status
     * actions above.
     */
    @Override
    protected String getResultAction() {
        return "com.solrovia.playfi.tidal.playlists_fragment";
    }

    @Override
    public String getLogTag() {
        return "TidalPlaylistsMainFragment";
    }
}
