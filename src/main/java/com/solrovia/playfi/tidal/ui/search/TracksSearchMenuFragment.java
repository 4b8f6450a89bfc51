/*
 * Gives track list screens a subclass-chosen options menu plus search handling. onCreate opts into
 * the options menu, onCreateOptionsMenu inflates getMenuResId's resource unless it is negative,
 * and a tap on the search item sends a local broadcast with the Tidal search action while other
 * items reach the parent.
 */
package com.solrovia.playfi.tidal.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment;

/**
 * {@link com.solrovia.playfi.tidal.ui.widgets.AbsTracksFragment} that handles menu display and navigation for search.
 */
public abstract class TracksSearchMenuFragment extends AbsTracksFragment {
    /** Menu resource to inflate, or a negative value for no menu. */
    protected abstract int getMenuResId();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getMenuResId();
        // Zero and positive ids are inflated; a negative id adds no menu items from this fragment.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.philips.playfi.R.id.action_search) {
            Intent searchIntent = new Intent();
            searchIntent.setAction("com.solrovia.playfi.tidal.search_fragment");
            getBroadcastManager().sendBroadcast(searchIntent);
            // The search tap is consumed here and not forwarded to the parent.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so Android calls onCreateOptionsMenu on this fragment.
        setHasOptionsMenu(true);
    }
}
