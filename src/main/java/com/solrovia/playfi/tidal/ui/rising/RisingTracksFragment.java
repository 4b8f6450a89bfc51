/*
 * Shows the Tidal Rising tracks page by reusing the What's New tracks screen with the RISING
 * category, a Rising-specific fail and success action pair and its own log tag.
 */
package com.solrovia.playfi.tidal.ui.rising;

import com.solrovia.playfi.sdk.tidal.ExploreCategory;

/**
 * {@link Fragment} for Rising Tracks
 */
public class RisingTracksFragment extends com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewTracksFragment {
    @Override
    protected ExploreCategory showNowPlaying() {
        // The RISING category is supplied through the inherited showNowPlaying hook.
        return ExploreCategory.RISING;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.rising_tracks_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.rising_tracks_success";
    }

    @Override
    public String getLogTag() {
        return "TidalRisingTracksFragment";
    }
}
