/*
 * Turns on the options menu at creation and fixes the search action BaseSearchMenuFragment uses to
 * the TuneIn launch-search broadcast, which subclasses cannot override.
 */
package com.solrovia.playfi.tunein.ui.browse;

import android.os.Bundle;

import com.solrovia.playfi.widget.BaseSearchMenuFragment;

/**
 * Base fragment for TuneIn screens that offer the TuneIn search.
 */
public abstract class TuneInBaseFragment extends BaseSearchMenuFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.tunein.launch_search";
    }
}
