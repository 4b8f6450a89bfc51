/*
 * Lists an artist's featured posts by giving PostsFragment an artist-specific loader and the
 * action names for its fail and success broadcasts. The artist id and name come from the fragment
 * arguments, which onCreate reads.
 */
package com.solrovia.playfi.rhapsody.ui.artist;

import android.os.Bundle;

import com.solrovia.playfi.rhapsody.ui.posts.PostsFragment;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPostsResultSet;

public class ArtistFeaturedPostsFragment extends PostsFragment {
    private String artistId;
    private String artistName;

    @Override
    public String getLogTag() {
        return "RhapsodyArtistFeaturedPostsFragment";
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.rhapsody.artist_posts_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.rhapsody.artist_posts_success";
    }

    @Override
    protected boolean shouldShowFeatured() {
        return true;
    }

    @Override
    protected RhapsodyPostsResultSet loadPosts(int offset, int limit) {
        // Each page request passes the caller's offset and limit straight through, together with
        // the artistId read in onCreate. That id is null if no arguments were given.
        return api.getArtistPosts(artistId, offset, limit);
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return artistName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            artistId = args.getString("com.solrovia.playfi.rhapsody.extra.artist_id");
            artistName = args.getString("com.solrovia.playfi.rhapsody.extra.artist_name");
        }
    }
}
