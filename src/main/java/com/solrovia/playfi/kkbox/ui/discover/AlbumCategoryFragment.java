/*
 * Lists the albums of one category, paging through a search on the category id. onCreate caches
 * the category, its title and its id from the fragment arguments. The title and category are also
 * written to and read from saved state under fixed keys. onComplete clears the results and reloads
 * the list when the registry reports a pending change.
 */
package com.solrovia.playfi.kkbox.ui.discover;

import android.os.Bundle;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.KKBoxSingleton;
import com.solrovia.playfi.kkbox.ui.callbacks.ActionCallback;
import com.solrovia.playfi.kkbox.ui.widgets.AbsAlbumListFragment;
import com.solrovia.playfi.sdk.kkbox.models.AlbumDataSet;
import com.solrovia.playfi.sdk.kkbox.models.Category;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;

/**
 * Fragment for Album Categories.
 */
public class AlbumCategoryFragment extends AbsAlbumListFragment implements ActionCallback {

    /**
     * Used as the action bar title; restored from saved state as well as from arguments.
     */
    private String categoryName;

    private Category category;

    /**
     * Built only in onCreate from the category argument; it stays null when no category is passed.
     */
    private String categoryId;

    /**
     * Reads back the keys saveResults writes. savedInstanceState must be non-null here, since it
     * is dereferenced directly.
     */
    @Override
    protected void restoreResults(Bundle savedInstanceState, String key) {
        super.restoreResults(savedInstanceState, key);
        categoryName = savedInstanceState.getString("com.solrovia.playfi.kkbox.extra.category.name");
        category = (Category) savedInstanceState.getSerializable("com.solrovia.playfi.kkbox.extra.category");
    }

    @Override
    protected void saveResults(Bundle outState, String key) {
        super.saveResults(outState, key);
        outState.putString("com.solrovia.playfi.kkbox.extra.category.name", categoryName);
        outState.putSerializable("com.solrovia.playfi.kkbox.extra.category", category);
    }

    /**
     * The offset and limit from the base class's paging are passed straight to the search.
     */
    @Override
    protected AlbumDataSet loadAlbums(int offset, int limit) throws KKBoxException {
        return kkboxManager.searchAlbums(categoryId, offset, limit);
    }

    @Override
    protected AlbumListType getAlbumType() {
        return AlbumListType.TYPE_ALBUMS;
    }

    /**
     * Reads the category from the fragment arguments.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            category = (Category) getArguments().getSerializable("com.solrovia.playfi.kkbox.extra.category");
            if(category != null) {
                categoryName = category.getTitle();
                // The id is converted to a string because the album search takes the category id
                // as a String.
                categoryId = String.valueOf(category.getId());
            }
        }
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return categoryName;
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }
    @Override
    public void onComplete() {
        // Results are cleared and the list reloaded only when the registry consumes a pending entry
        // under the key CategoryAlbumsFragment.
        if (KKBoxSingleton.getInstance().getRegistry().consume("CategoryAlbumsFragment")) {
            // Clearing the result set first makes the reload fetch albums again instead of reusing
            // the old ones.
            setAlbumResultSet((AlbumDataSet) null);
            reloadListView();
        }
    }
    @Override
    protected int getEmptyMessageResId() {
        return R.string.No_Content_Found;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.album_categories_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.album_categories_success";
    }

    @Override
    public String getLogTag() {
        return "AlbumCategoryFragment";
    }
}
