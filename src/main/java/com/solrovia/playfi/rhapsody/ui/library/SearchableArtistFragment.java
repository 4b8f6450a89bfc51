/*
 * Adds a search button to the artist list's action bar; pressing it broadcasts a request to open
 * the search screen, and every other menu item is passed to the base class.
 */
package com.solrovia.playfi.rhapsody.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;

public abstract class SearchableArtistFragment extends ArtistListFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates only the search menu; nothing from the base class is added here.
        inflater.inflate(R.menu.generic_search_menu, menu);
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
