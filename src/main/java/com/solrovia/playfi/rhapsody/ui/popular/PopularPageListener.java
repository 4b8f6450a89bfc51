package com.solrovia.playfi.rhapsody.ui.popular;

import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;

/**
 * <b>Description:</b> Listener that listens for the user to swipe to a different page. Saves the currently viewed
 * tab in the {@link RhapsodySingleton}.
 */

class PopularPageListener implements ViewPager.OnPageChangeListener {

    final PopularFragment fragment; // Fragment this listener is listening for changes for.

    PopularPageListener(final PopularFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores the selected page as the singleton's offset, which PopularFragment.getInitialPage
     * reads back so the same tab reopens.
     */
    @Override
    public void onPageSelected(final int page) {
        // Save the current page so it can be restored later.
        RhapsodySingleton.getInstance().setOffset(page);
    }

    /**
     * Required by the interface; scroll state and drag progress are not tracked.
     */
    @Override
    public void onPageScrollStateChanged(final int state) { }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) { }
}
