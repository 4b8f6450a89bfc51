/*
 * Gives every tab the same indicator and divider colors, ignoring the index and reading the
 * owner's fields at each call.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.SlidingTabLayout;

class SlidingTabColorizer implements SlidingTabLayout.TabColorizer {

    final BaseSlidingTabFragment owner;

    SlidingTabColorizer(BaseSlidingTabFragment owner) {
        this.owner = owner;
    }


    @Override
    public int getIndicatorColor(int i) {
        return owner.indicatorColor;
    }

    @Override
    public int getDividerColor(int i) {
        return owner.dividerColor;
    }
}
