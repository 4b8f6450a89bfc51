/*
 * Lets a subclass choose its action-bar menu through showNowPlaying, and turns a press on the
 * search item into a broadcast that opens the search screen.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;

public abstract class SearchableMenuFragment extends RhapsodyTrackListFragment {

    /**
     * Returns the menu resource to inflate; a negative value means no menu is added.
     */
    protected abstract int showNowPlaying();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = showNowPlaying();

        // Any negative value skips inflation, leaving the action bar without items from this
        // class.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_search) {
            Intent startIntent = new Intent();
            startIntent.setAction("com.solrovia.playfi.rhapsody.search_fragment");
            getBroadcastManager().sendBroadcast(startIntent);
            return true;
        }

        // Items other than search are left to the base class to handle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Need to satisfy the Search Action Button in the ActionBar
        setHasOptionsMenu(true);
    }
}
