/*
 * On each page selection in the results pager, stores the index in RhapsodySingleton through
 * setPageSize, where the results fragment reads it back as its starting page. It also asks the
 * owner's parent fragment to select the same tab, so the history pager can follow.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solrovia.playfi.rhapsody.ui.RhapsodySingleton;

class SearchTabPageChangeListener implements ViewPager.OnPageChangeListener {
    private final PredictiveSearchResultsFragment owner;

    SearchTabPageChangeListener(PredictiveSearchResultsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        RhapsodySingleton.getInstance().setPageSize(i);
        // If the parent does not implement TabSelectListener, only the singleton is updated.
        Fragment resultsFragment = owner.getParentFragment();
        if (resultsFragment instanceof TabSelectListener) {
            ((TabSelectListener) resultsFragment).selectTab(i);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
