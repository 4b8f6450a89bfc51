/*
 * Fills in every hook of ItemListFragment so a subclass only has to supply getItems(). There is no
 * paging limit, no title, no footer, no saved state and no background task, and the two action
 * names are fixed strings. buildItems ignores its data argument and returns getItems() each time
 * it is called.
 */
package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * A list fragment that runs no background task; its items come straight from {@link #getItems()}.
 *
 * @see ItemListFragment
 */
public abstract class AbsDummyListFragment extends ItemListFragment {

    protected abstract List<ListItem2> getItems();

    @Override
    protected final int getDefaultLimit() { return 0; }

    @Override
    protected final int getTitleResId() { return -1; }

    @Override
    protected View createEmptyView(LayoutInflater inflater) { return new View(inflater.getContext()); }

    @Override
    protected void restoreResults(Bundle savedInstanceState, String logTag) {}

    @Override
    protected void saveResults(Bundle savedInstanceState, String logTag) {}

    /**
     * A fresh non-null object on every call, never a stored result, so a null check on it always
     * sees data as present.
     */
    @Override
    protected final Object getSavedResult() { return new Object(); }

    @Override
    protected final boolean shouldShowFooter() { return false; }

    /**
     * Null for every offset and limit: there is never a task to run.
     */
    @Override
    protected final BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) { return null; }

    @Override
    protected final List<ListItem2> buildItems(Object data) { return getItems(); }

    @Override
    protected final String getFirstActionName() { return "com.solrovia.widget.dummy_fail"; }

    @Override
    protected final String getSecondActionName() { return "com.solrovia.widget.dummy_success"; }

    @Override
    protected final int getResultCode(Intent intent) { return 0; }

    @Override
    protected final void handleBroadcast(Intent intent) { }
}
