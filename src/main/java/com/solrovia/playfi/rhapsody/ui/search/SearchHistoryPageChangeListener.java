/*
 * Keeps SearchHistoryFragment2.selectedTab equal to the page the pager selects; scroll events are
 * ignored.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import androidx.viewpager.widget.ViewPager;

class SearchHistoryPageChangeListener implements ViewPager.OnPageChangeListener {
    private final SearchHistoryFragment2 owner;

    SearchHistoryPageChangeListener(SearchHistoryFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // This is the value getInitialPage returns the next time the pager is set up.
        owner.selectedTab = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
