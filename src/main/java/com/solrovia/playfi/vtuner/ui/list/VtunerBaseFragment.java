package com.solrovia.playfi.vtuner.ui.list;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.BaseSearchMenuFragment;

/**
 * Base class for VTuner navigation fragments. Provides the search menu and the action that
 * launches the search fragment.
 */
public abstract class VtunerBaseFragment extends BaseSearchMenuFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    protected int getSearchMenuResId() {
        return R.menu.generic_search_menu;
    }

    @Override
    protected final String getSearchAction() {
        return "com.solrovia.playfi.vtuner.launch_search_fragment";
    }
}
