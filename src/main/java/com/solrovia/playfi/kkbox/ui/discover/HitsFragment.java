package com.solrovia.playfi.kkbox.ui.discover;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.kkbox.ui.widgets.AbsCategoryListFragment;
import com.solrovia.playfi.sdk.kkbox.models.CategoryDataSet;
import com.solrovia.playfi.sdk.kkbox.models.KKBoxException;
import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;
import com.solrovia.playfi.widget.ListItem2;

/**
 * Fragment to display list of hits category.
 */

public class HitsFragment extends AbsCategoryListFragment {

    /**
     * Interface definition for a callback to be invoked when an item in this AdapterView has been clicked.
     *
     * @param parent The AdapterView where the click occurred.
     * @param v The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    protected void onItemClick3(AdapterView<?> parent, View v, int position, long id, ListItem2 listItem) {
        // Position 0 always launches New Hits whatever item sits there, so the base list must keep
        // that entry first. Rows from index 1 get normal category handling.
        if (position == 0) {
            // Send intent to launch the New Hits screen
            getBroadcastManager().sendBroadcast(new Intent("com.solrovia.playfi.kkbox.launch_new_hits_fragment"));
        } else {
            // Process others normally
            super.onItemClick3(parent, v, position, id, listItem);
        }
    }

    @Override
    protected CategoryDataSet loadCategories(int offset, int limit) throws KKBoxException {
        // Paged by the offset and limit supplied by the base list.
        return kkboxManager.getCategories(offset, limit);
    }

    @Override
    protected PlayfiAppCredentials.CategoryType getCategoryType() {
        // This screen reports the new-release category type even though its title is Hits.
        return PlayfiAppCredentials.CategoryType.TYPE_NEW_RELEASE_CATEGORY;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getString(R.string.Hits);
    }

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.No_Content_Message;
    }

    @Override
    protected String getFirstActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.hits_fail";
    }

    @Override
    protected String getSecondActionName() {
        return "com.solrovia.playfi.kkbox.ui.discover.hits_pass";
    }

    @Override
    public String getLogTag() {
        return "HitsFragment";
    }

}
