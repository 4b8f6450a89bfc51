package com.solrovia.playfi.siriusxm.featured;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.siriusxm.aod.AbsCategoryFragment2;

/**
 * Displays the Genres for On Demand (AOD) content
 */

public class ShowsByGenreFragment extends AbsCategoryFragment2 {
    /**
     * Genre-based, so the base task calls getCategoryUpdates. Rows are plain text without a show
     * count, and featured category names are dropped.
     */
    @Override
    protected boolean isGenreBased() {
        return true;
    }

    @Override
    protected boolean isChannelBased() {
        return false;
    }

    /**
     * Retrieves the name for the action associated with a failure when loading the list of Genres
     *
     * @return the action associated with a failure when loading the list of Genres
     */
    @Override
    protected String getFirstActionName() {
        // The base class hands this to the load task as its failure action.
        return "com.solrovia.playfi.siriusxm.shows_by_genre_failure";
    }

    /**
     * Retrieves the name for the action associated with a success loading the list of Genres
     *
     * @return the action associated with a success when loading the list of Genres
     */
    @Override
    protected String getSecondActionName() {
        // The base class hands this to the load task as its success action.
        return "com.solrovia.playfi.siriusxm.shows_by_genre_success";
    }

    /**
     * Gets the title of the Fragment to set on the action bar
     *
     * @return the title for the Fragment
     */
    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Shows_by_Genre);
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
