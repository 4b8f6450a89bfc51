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
    protected ExploreCategory getTrackCategory() {
        // Only the category differs from the What's New tracks screen, so Discovery tracks load
        // the same way.
        return ExploreCategory.DISCOVERY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFailAction() {
        // This uses its own fail and success actions, separate from the album tab on the same
        // Discovery screen.
        return "com.solrovia.playfi.tidal.discovery_tracks_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSuccessAction() {
        return "com.solrovia.playfi.tidal.discovery_tracks_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "TidalDiscoveryTracksFragment";
    }

}
