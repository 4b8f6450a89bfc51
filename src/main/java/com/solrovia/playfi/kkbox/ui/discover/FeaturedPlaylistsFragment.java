/*
 * Lists the playlists of one category. onCreate reads the category from the fragment arguments and
 * caches its title and id. fetchPlaylists then uses the id as the query for each page. The title
 * becomes the action bar title.
 */
package com.solrovia.playfi.kkbox.ui.discover;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.callbacks.ActionCallback;
import com.solrovia.playfi.kkbox.ui.widgets.PlaylistListFragment;
import com.solrovia.playfi.sdk.kkbox.models.Category;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.models.PlaylistDataSet;

/**
 * Fragment to display list of featured playlists.
 */

public class FeaturedPlaylistsFragment extends PlaylistListFragment implements ActionCallback {

    /**
     * All three stay null when the arguments carry no category.
     */
    private Category category;
    private String title;
    private String categoryId;

    @Override
    protected PlaylistDataSet fetchPlaylists(int offset, int limit) throws KKBoxException {
        // The category id is the query string, with the base class's offset and limit forwarded.
        // Without a category argument, the query is null.
        return kkboxManager.getPlaylistsByQuery(categoryId,offset,limit);
    }

    /**
     * Reads the category from the fragment arguments.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            category = (Category) getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.category");
            if(category!= null) {
                // Cache this category
                title = category.getTitle();
                // The id is stored as returned, with no conversion to a string.
                categoryId = category.getId();
            }
        }
    }

    /**
     * Rows are shown with the plain playlist type.
     */
    @Override
    protected PlaylistType getPlaylistType() {
        return PlaylistType.TYPE_PLAYLIST;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return title;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }


    @Override
    public void onComplete() {
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Found;
    }

    /**
     * The first name marks a failed load of the category's playlists and the second a successful
     * one.
     */
    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_by_categories_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.featured_playlist_by_categories_success";
    }

    @Override
    public String getLogTag() {
        return "FeaturedPlaylistsFragment";
    }

}
