/*
 * Keeps one ListAdapter per view for a list fragment. populateList builds the adapter through
 * createAdapter on the first result and wires item clicks. On later results it passes the data to
 * updateAdapter and refreshes the list. onAdapterDetached and onAdapterAttached bracket reloads,
 * so a subclass can release and re-register adapter resources, and destroying the view detaches
 * and drops the adapter so the next view builds a fresh one.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.philips.playfi.R;

/**
 * Base class for list fragments backed by a single ListAdapter.
 */

public abstract class BaseListFragment2 extends BaseListFragment4 {

    /**
     * Null until the first populateList after the view is created and null again after
     * onDestroyView; populateList picks its branch from whether this is set.
     */
    ListAdapter adapter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            onAdapterDetached(adapter);
            adapter = null;
        }
    }

    @Override
    public final void reloadListView() {
        // The adapter is only detached here, not cleared, so the reload's result lands in
        // populateList's update branch, which calls onAdapterAttached when the last task was a
        // reload.
        if (adapter != null) {
            onAdapterDetached(adapter);
        }
        super.reloadListView();
    }

    protected final void onItemClick2(AdapterView<?> l, View v, int position, long id) {
        int headerCount = getListView().getHeaderViewsCount();
        int footerCount = getListView().getFooterViewsCount();
        int numItems = getListView().getCount();

        // Example: one header, one footer and getCount() of 12 (ten rows plus both extras):
        // positions 1 to 10 give data positions 0 to 9, while 0 (header) and 11 (footer) stay -1.
        int dataPosition = -1;
        if ( (position >= headerCount) && (position < (numItems - footerCount)) ) {
            dataPosition = position - headerCount;
        }

        onListItemClick(l, v, position - 1, dataPosition, id);
    }

    @Override
    protected final void populateList(ListView listView, Object result, boolean doToast) {
        // If no adapter has yet been set, create one using the result data.
        if (adapter == null) {
            adapter = createAdapter(getThemedContext(), result);
            listView.setAdapter(adapter);
            // The click forwarder is installed together with the adapter, so it is set once per
            // view.
            listView.setOnItemClickListener(new ListItemClickForwarder(this));
        }

        // If an adapter was already set, just update its values via notification.
        else {
            TaskType taskType = getLastTaskReason();

            if (taskType == TaskType.TASK_TYPE_RELOAD) {
                onAdapterAttached(adapter);
            }

            // The cast holds because the adapter here always came from createAdapter, which
            // returns a BaseAdapter.
            updateAdapter((BaseAdapter)adapter, result);
            ((BaseAdapter)adapter).notifyDataSetChanged();

            // No toast unless doToast is set and the task was not a reload.
            if ( (doToast == false) || (taskType == TaskType.TASK_TYPE_RELOAD) ) {
                return;
            }

            // Toasts come only from this update branch, never from the first fill, and a negative
            // title id suppresses them as well.
            int titleResId = getTitleResId();
            if (titleResId >= 0) {
                Toast.makeText(getThemedContext(), titleResId, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.generic_loading_list;
    }

    protected abstract BaseAdapter createAdapter(Context c, Object result);

    protected abstract void onListItemClick(AdapterView<?> l, View v, int headerPosition, int dataPosition, long id);

    protected abstract void updateAdapter(BaseAdapter adapter, Object result);

    protected void onAdapterAttached(ListAdapter adapter) {
       // Default implementation to do nothing.
    }

    protected void onAdapterDetached(ListAdapter adapter) {
        // Default implementation to do nothing.
   }

    protected ListAdapter getListAdapter() {
        return adapter;
    }
}
