/*
 * Lists categories tagged with the featured category type. They are loaded page by page through
 * the manager, under a title and empty-list message taken from resources.
 */
package com.solrovia.playfi.kkbox.ui.discover;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsCategoryListFragment;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;

/**
 * Fragment to display list of featured playlist category.
 */

public class FeaturedFragment extends AbsCategoryListFragment {

    /**
     * The offset and limit from the base class are passed straight through, so paging follows the
     * base list's requests.
     */
    @Override
    protected CategoryDataSet loadCategories(int offset, int limit) throws KKBoxException {
        return kkboxManager.getNewReleaseCategories(offset, limit);
    }

    /**
     * The type tells the shared category list how to treat these rows.
     */
    @Override
    protected PlayfiAppCredentials.CategoryType getCategoryType() {
        return PlayfiAppCredentials.CategoryType.TYPE_FEATURED_CATEGORY;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Rhapsody_Featured);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getEmptyTextResId() {
        // Shown when the loaded category set is empty.
        return R.string.No_Content_Message;
    }

    /**
     * The first name marks a failed category load and the second a successful one.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_categories_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_categories_pass";
    }

    @Override
    public String getLogTag() {
        return "FeaturedFragment";
    }

}
