package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.siriusxm.aod.AbsCategoryFragment2;

/**
 * Displays the Categories for On Demand (AOD) content
 */
public class ShowsByCategoryFragment extends AbsCategoryFragment2 {
    /**
     * Neither genre- nor channel-based, so the base task loads getCategoryData and each row shows
     * its show count.
     */
    @Override
    protected boolean isGenreBased() {
        return false;
    }

    @Override
    protected boolean isChannelBased() {
        return false;
    }

    /**
     * Retrieves the name for the action associated with a failure when loading the list of Categories
     *
     * @return the action associated with a failure when loading the list of Categories
     */
    @Override
    protected String getFirstActionName() {
        // The base class hands this to the load task as its failure action.
        return "com.solrovia.playfi.siriusxm.shows_by_category_failure";
    }

    /**
     * Retrieves the name for the action associated with a success loading the list of Categories
     *
     * @return the action associated with a success when loading the list of Categories
     */
    @Override
    protected String getSecondActionName() {
        // The base class hands this to the load task as its success action.
        return "com.solrovia.playfi.siriusxm.shows_by_category_success";
    }

    /**
     * Gets the title of the Fragment to set on the action bar
     *
     * @return the title for the Fragment
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Shows_by_Category);
    }

    /**
     * Nothing to restore here.
     *
     * @param outState the bundle that contains the data to be restored
     * @param suffix   the suffix used to differentiate the key to save the values by
     */
    @Override

    protected void restoreResults(Bundle outState, String suffix) {
    }

    /**
     * Nothing to save here.
     *
     * @param outState the bundle that contains the data to be saved
     * @param suffix   the suffix used to differentiate the key to save the values by
     */
    @Override
    protected void saveResults(Bundle outState, String suffix) {
    }
}
