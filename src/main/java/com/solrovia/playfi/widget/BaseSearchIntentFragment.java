package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.philips.playfi.R;

/**
 * A tabbed pager with a search menu item. Tapping the item sends a local broadcast carrying the
 * subclass search action.
 */
public abstract class BaseSearchIntentFragment extends BaseTabPagerFragment {

    /**
     * Set in c(Context). b(MenuItem) relies on it already being set.
     */
    private b.n.a.b_2 broadcastManager;

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        int menuResId = getSearchMenuResId();
        // A negative id means no menu is inflated.
        if (menuResId >= 0) {
            inflater.inflate(menuResId, menu);
        }
    }

    @Override
    public boolean b(MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.action_search) {
            return super.b(item);
        }

        Intent intent = new Intent();
        intent.setAction(getSearchAction());
        broadcastManager.a(intent);
        return true;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        k(true);
    }

    @Override
    public void c(Context context) {
        super.c(context);
        broadcastManager = b.n.a.b_2.a(context);
    }

    protected abstract int getSearchMenuResId();
    protected abstract String getSearchAction();
}
