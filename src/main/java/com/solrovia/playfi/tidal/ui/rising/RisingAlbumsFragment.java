/*
 * Shows the Tidal Rising albums page by reusing the What's New albums screen with the RISING
 * explore category, its own pair of broadcast action names and its own log tag.
 */
package com.solrovia.playfi.tidal.ui.rising;

import com.solrovia.playfi.sdk.tidal.ExploreCategory;

/**
 * {@link Fragment} for Rising Albums
 */
public class RisingAlbumsFragment extends com.solrovia.playfi.tidal.ui.whatsnew.WhatsNewAlbumsFragment {
    @Override
    protected ExploreCategory getContentType() {
        // The inherited album screen reads this category in place of its own.
        return ExploreCategory.RISING;
    }

    @Override
    protected String getFirstActionName() {
        // The first action string carries a fail suffix and the second a success suffix, one pair
        // per screen.
        return "com.solrovia.playfi.tidal.rising_albums_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.tidal.rising_albums_success";
    }

    @Override
    public String getLogTag() {
        return "TidalRisingAlbumsFragment";
    }
}
