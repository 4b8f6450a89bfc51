package com.solrovia.playfi.qqmusic.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;
import com.solrovia.playfi.qqmusic.ui.widgets.AbsTracksFragment;

/**
 * {@link AbsTracksFragment} variant that uses a search menu item on the action bar.
 *
 */
public abstract class MenuSearchTracksFragment extends AbsTracksFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        final int menuRes = openNowPlaying();
        // Any negative id skips inflation, and 0 is still inflated.
        if (menuRes >= 0) {
            inflater.inflate(menuRes, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Search is not handled here. A local broadcast with the shared search action is sent
        // instead, and the item is consumed.
        if (id == R.id.action_search) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.solrovia.playfi.qqmusic.search_fragment");
            getBroadcastManager().sendBroadcast(broadcastIntent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Implementation should return a menu resource to be inflated onto the action bar or -1 if no menu should be placed.
     * 
     * @return Resource identifier for menu, or &lt;0 to not provide a menu
     */
    protected abstract int openNowPlaying();

}
