/*
 * Configures the podcast category list built on AbsCategoryFragment. It sets a title from a string
 * resource, turns on the up arrow and a customised action bar, and supplies its own failure and
 * success action names and a log tag.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import com.philips.playfi.R;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsCategoryFragment;

/**
 * This class is responsible for showing a list of podcast categories.
 */

public class CategoriesFragment extends AbsCategoryFragment {

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.RadioDotCom_Categories);
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * The first name ends in categories_failure and the second in categories_success, each under
     * this class's fully qualified name.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoriesFragment.categories_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoriesFragment.categories_success";
    }

    @Override
    public String getLogTag() {
        return "CategoriesFragment";
    }
}
