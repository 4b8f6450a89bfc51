/*
 * Fills the sliding tab pager from FragmentTag items through TabPagerAdapter and keeps every page
 * loaded.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.TabPagerAdapter;

import java.util.List;

public abstract class BaseTabPagerFragment extends BaseSlidingTabFragment {

    @Override
    protected final androidx.fragment.app.FragmentPagerAdapter createPagerAdapter(androidx.fragment.app.FragmentManager fm) {
        return new TabPagerAdapter(fm, getPageItems());
    }

    @Override
    protected final int getOffscreenPageLimit() {
        // Example: 4 items give 3, so every page stays loaded and the base class's limit check
        // passes.
        return getPageItems().size() - 1;
    }

    protected abstract List<FragmentTag> getPageItems();
}
