/*
 * Supplies generic_search_menu and the Rhapsody search fragment action to BaseSearchIntentFragment
 * subclasses such as PopularFragment; final getters fix both values.
 */
package com.solrovia.playfi.rhapsody.ui.search;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseSearchIntentFragment;

public abstract class SearchMenuPanelFragment extends BaseSearchIntentFragment {

    @Override
    protected final int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.rhapsody.search_fragment";
    }
}
