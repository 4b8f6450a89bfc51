/*
 * Adds the generic search menu to AbsAlbumsFragment screens. The search item sends a local
 * broadcast with the Tidal search action rather than handling search here, and any other item
 * passes to the parent.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * {@link com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment} that handles menu display and navigation for search.
 */
public abstract class SearchMenuFragment extends com.solrovia.playfi.tidal.ui.widgets.AbsAlbumsFragment {
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.philips.playfi.R.menu.generic_search_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.philips.playfi.R.id.action_search) {
            Intent searchIntent = new Intent();
            searchIntent.setAction("com.solrovia.playfi.tidal.search_fragment");
            getBroadcastManager().sendBroadcast(searchIntent);
            // Consumes the search tap so the parent's handling is skipped.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this opt-in, Android does not call onCreateOptionsMenu and no search item
        // appears.
        setHasOptionsMenu(true);
    }
}
