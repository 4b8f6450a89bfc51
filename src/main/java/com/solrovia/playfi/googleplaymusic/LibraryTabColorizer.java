/*
 * Tab colorizer that gives every tab the same indicator and divider colors. It ignores position
 * and reads activity.tabColors on each call.
 */
package com.solrovia.playfi.googleplaymusic;

import com.solrovia.playfi.SlidingTabLayout;

class LibraryTabColorizer implements SlidingTabLayout.TabColorizer {

    final GooglePlayMyLibraryFragmentActivity activity;

    LibraryTabColorizer(GooglePlayMyLibraryFragmentActivity activity){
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
