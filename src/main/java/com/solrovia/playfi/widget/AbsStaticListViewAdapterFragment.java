/*
 * Turns SectionedListFragment into a static list: the subclass supplies getItems() and loadItems
 * returns them whatever data it is given. The fetch-related hooks return fixed values: zero limit,
 * zero result count, no task, no empty layout, empty save and restore, and two constant action
 * strings.
 */
package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

/**
 * A list fragment with static items: it runs no background task and shows the items from {@link #getItems()}.
 *
 * @see ListItem2
 */
public abstract class AbsStaticListViewAdapterFragment extends SectionedListFragment {

    protected abstract List<ListItem2> getItems();

    @Override
    protected final Object getCachedData() {
        // Always a fresh non-null object, so a caller that fetches only when cached data is null
        // never fetches.
        return new Object();
    }

    @Override
    protected final int getLimit() {
        return 0;
    }

    @Override
    protected final int getEmptyLayoutId() {
        return -1;
    }

    @Override
    protected final BackgroundTask<Void, Void, ?> createBackgroundTask(int offset, int limit) {
        // Null for every offset and limit, so there is never a task to execute.
        return null;
    }

    @Override
    protected View createEmptyView(LayoutInflater inflater) {
        return new View(inflater.getContext());
    }

    @Override
    protected void restoreResultSet(Bundle savedInstanceState, String logTag) {}

    @Override
    protected void saveResultSet(Bundle savedInstanceState, String logTag) {}

    @Override
    protected final int getResultCount(Intent intent) {
        return 0;
    }

    @Override
    protected final void onTaskResult(Intent intent) {}

    @Override
    protected final String getResultAction() {
        return "com.solrovia.widget.absstaticlistviewadapterfragment_dummy_fail";
    }

    @Override
    protected final String getErrorAction() {
        return "com.solrovia.widget.absstaticlistviewadapterfragment_dummy_success";
    }

    /**
     * The data argument is ignored; the same getItems() call feeds every load.
     */
    @Override
    protected final List<ListItem2> loadItems(Object data) { return getItems(); }
}
