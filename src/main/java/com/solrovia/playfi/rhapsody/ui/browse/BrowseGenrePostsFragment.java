/*
 * Supplies the genre-specific parts to PostsFragment: the genre id and name from the fragment
 * arguments, a loadPosts that fetches that genre's posts by offset and limit, the formatted title,
 * and the fail and success broadcast action names.
 */
package com.solrovia.playfi.rhapsody.ui.browse;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.rhapsody.ui.posts.PostsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;

/**
 *
 * Retrieves and displays the list of posts from a specific genre.
 *
 */
public class BrowseGenrePostsFragment extends PostsFragment {
    private String genreId;
    private String genreName;

    @Override
    protected RhapsodyPostsResultSet loadPosts(int offset, int limit) {
        // Uses the genreId stored by onCreate, which is null if the fragment was created without
        // arguments.
        return api.getGenrePosts(genreId, offset, limit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            genreId = args.getString("com.solrovia.playfi.rhapsody.extra.genre_id");
            genreName = args.getString("com.solrovia.playfi.rhapsody.extra.genre_name");
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        // The genre name is formatted into the posts title string and stays null without
        // arguments.
        return String.format(getResources().getString(R.string.Rhapsody_String_Posts), genreName);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    /**
     * Fail action for this screen; the success action follows.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_posts_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.browse_genre_posts_success";
    }

    @Override
    public String getLogTag() {
        return "RhapsodyBrowseGenrePostsFragment";
    }
}
