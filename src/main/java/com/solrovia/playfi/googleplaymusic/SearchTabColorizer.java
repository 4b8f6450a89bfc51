/*
 * Gives the sliding tab layout its colors from the search activity's tabColors; the position is
 * ignored, so every tab gets the same indicator and divider color, read on each call.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.SlidingTabLayout;

class SearchTabColorizer implements SlidingTabLayout.TabColorizer {

    final GooglePlayMusicSearchFragmentActivity activity;

    SearchTabColorizer(GooglePlayMusicSearchFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getIndicatorColor(int position) {
        return activity.tabColors.getIndicatorColor();
    }

    @Override
    public int getDividerColor(int position) {
        return activity.tabColors.getDividerColor();
    }
}
