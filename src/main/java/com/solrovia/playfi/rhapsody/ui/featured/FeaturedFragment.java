/*
 * Featured posts page built on PostsFragment: it overrides the post loader to use the shared api,
 * gives the localized title, two action name strings and a log tag.
 */
package com.solrovia.playfi.rhapsody.ui.featured;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.posts.PostsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;

/**
 * Rhapsody featured posts page
 */
public class FeaturedFragment extends PostsFragment {
    @Override
    protected RhapsodyPostsResultSet loadPosts(int offset, int limit) {
        // Offset and limit go to api.getPosts unchanged; no bounds are checked here.
        return api.getPosts(offset, limit);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getResources().getString(R.string.Rhapsody_Featured);
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.featured_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.featured_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyFeaturedFragment";
    }
}
