/*
 * Lists the podcasts of one category. onCreate reads the category id and name from the fragment
 * arguments, fetchPodcasts sends that id as a one-element category filter, and the name becomes
 * the action bar title. Without arguments the id stays 0 and the title stays null.
 */
package com.solrovia.playfi.radiodotcom.ui.podcasts;

import android.os.Bundle;

import com.solrovia.playfi.radiodotcom.ui.d.PodcastLoader;
import com.solrovia.playfi.radiodotcom.ui.widgets.AbsPodcastFragment;
import com.solrovia.playfi.sdk.radiodotcom.RadioDotComSingleton;
import com.solrovia.playfi.sdk.radiodotcom.models.PodcastDataSet;
import com.solrovia.playfi.sdk.radiodotcom.models.RadioDotComException;

/**
 * This class is responsible for showing a list of podcasts under a particular category.
 */

public class CategoryPodcastFragment extends AbsPodcastFragment implements PodcastLoader {

    /**
     * Set only in onCreate, and used as the sole entry of the category filter on every fetch.
     */
    private int categoryId;
    private String categoryName;

    /**
     * The last argument is null, so no market filter applies, and limit passes through unchanged.
     */
    @Override
    public PodcastDataSet fetchPodcasts(RadioDotComSingleton singleton, int offset, int limit, Object owner) throws RadioDotComException {
        int[] categoryIds = {categoryId};
        // Paging uses the inherited podcast offset instead of the offset argument.
        return singleton.getPodcasts(limit, this.offset, categoryIds, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This guard leaves both fields at their defaults when the fragment was created without an
        // arguments bundle.
        if (getArguments() != null) {
            categoryId = getArguments().getInt("com.solrovia.playfi.radiodotcom.extra.category_id");
            categoryName = getArguments().getString("com.solrovia.playfi.radiodotcom.extra.category_name");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return categoryName;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoryPodcastFragment.podcast_failure";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.radiodotcom.ui.podcasts.CategoryPodcastFragment.podcast_success";
    }

    @Override
    public String getLogTag() {
        return "CategoryPodcastFragment";
    }
}
