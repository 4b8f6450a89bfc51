/*
 * Reuses the what's-new albums list for the discovery category, changing only the explore category
 * it reports, its success and failure action names and its log tag.
 */
package com.solrovia.playfi.tidal.ui.discovery;

import com.solrovia.playfi.sdk.tidal.ExploreCategory;
import com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewAlbumsFragment;

/**
 * this class extends {@link WhatsNewAlbumsFragment}
 */
public class DiscoveryAlbumsFragment extends WhatsNewAlbumsFragment {
    /**
     * {@inheritDoc}
     */
    @Override
    protected ExploreCategory getContentType() {
        return ExploreCategory.DISCOVERY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.discovery_albums_fail";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.tidal.discovery_albums_success";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLogTag() {
        return "TidalDiscoveryAlbumsFragment";
    }

}
