/*
 * Fixes the generic search menu and the Tidal search broadcast action for list screens on
 * BaseSearchMenuFragment; both are final and cannot be overridden.
 */
package com.solrovia.playfi.tidal.ui.search;

import com.solrovia.playfi.widget.BaseSearchMenuFragment;

/**
 * Provides the Tidal search menu and search action.
 */
public abstract class SearchActionListFragment extends BaseSearchMenuFragment {

    @Override
    protected final int getSearchMenuResId() {
        return com.philips.playfi.R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.tidal.search_fragment";
    }
}
