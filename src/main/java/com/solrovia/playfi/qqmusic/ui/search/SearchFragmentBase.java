package com.solrovia.playfi.qqmusic.ui.search;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseSearchIntentFragment;

/**
 * Base class that supplies the QQ Music search menu and search action.
 *
 */
public abstract class SearchFragmentBase extends BaseSearchIntentFragment {

    /**
     * Matches SearchMenuFragment and MenuSearchTracksFragment, so every screen raises the same
     * search action.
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
