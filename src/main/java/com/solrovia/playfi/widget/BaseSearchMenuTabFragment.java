/*
 * Gives an AbsDummyListFragment subclass a search menu. The action_search item sends an intent
 * with only getSearchAction's action through getBroadcastManager(), and other items fall through
 * to the superclass; setHasOptionsMenu in onActivityCreated enables the menu.
 */
package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;

public abstract class BaseSearchMenuTabFragment extends AbsDummyListFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getSearchMenuResId();
        // A negative resource id leaves the menu empty.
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
