/*
 * Reuses the what's-new tracks list for the discovery category, changing only the category
 * returned by showNowPlaying, its success and failure action names and its log tag.
 */
package com.solrovia.playfi.tidal.ui.discovery;

import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewTracksFragment;

/**
 * this class extends {@link WhatsNewTracksFragment}
 */
public class DiscoveryTracksFragment extends WhatsNewTracksFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ExploreCategory showNowPlaying() {
        return ExploreCategory.DISCOVERY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.discovery_tracks_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.discovery_tracks_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "TidalDiscoveryTracksFragment";
    }

}
