/*
 * Adds a search item to a tab pager fragment's options menu. Picking it sends a local broadcast
 * whose only content is the action from getSearchAction. The broadcast manager is taken from the
 * context in onAttach, before any menu event arrives, and setHasOptionsMenu in onActivityCreated
 * makes the menu callbacks run.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;

public abstract class BaseSearchIntentFragment extends BaseTabPagerFragment {

    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int menuResId = getSearchMenuResId();
        // A negative id lets a subclass have no search menu at all.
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
        broadcastManager.sendBroadcast(intent);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    protected abstract int getSearchMenuResId();
    protected abstract String getSearchAction();
}
