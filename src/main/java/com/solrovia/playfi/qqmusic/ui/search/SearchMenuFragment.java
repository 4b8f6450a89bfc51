package com.solrovia.playfi.qqmusic.ui.search;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseSearchMenuTabFragment;

/**
 * Base class for fragments using a menu item to select search
 *
 */
public abstract class SearchMenuFragment extends BaseSearchMenuTabFragment {

    /**
     * Both QQ Music search base classes return this same action, so either kind of screen opens
     * the same search.
     */
    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.qqmusic.search_fragment";
    }

    @Override
    protected final int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

}
