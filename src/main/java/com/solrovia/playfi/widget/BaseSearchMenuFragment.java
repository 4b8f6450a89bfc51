/*
 * Adds a search menu to an item list fragment. The action_search item broadcasts an intent
 * carrying only getSearchAction's action through getBroadcastManager(), and other items go to the
 * superclass; setHasOptionsMenu in onActivityCreated turns the menu callbacks on.
 */
package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;

public abstract class BaseSearchMenuFragment extends ItemListFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getSearchMenuResId();
        // A negative id skips inflating any menu.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.action_search) {
            return super.onOptionsItemSelected(item);
        }

        Intent intent = new Intent();
        intent.setAction(getSearchAction());
        getBroadcastManager().sendBroadcast(intent);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    protected abstract int getSearchMenuResId();
    protected abstract String getSearchAction();
}
