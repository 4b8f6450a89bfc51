/*
 * Manages a list fragment's adapter lifecycle on top of BaseListFragment3. updateAdapter creates
 * and binds the adapter on first use and rebinds it on later updates, and onDestroyView releases
 * and recycles it. dispatchItemClick turns list positions into adapter indexes for subclasses,
 * which supply the create, bind, recycle, release and click steps.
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

public abstract class BaseListFragment extends BaseListFragment3 {

    protected abstract void recycleAdapter(final ListAdapter adapter);

    protected abstract void releaseAdapter(final ListAdapter adapter);

    protected abstract BaseAdapter createAdapter(final Context themedContext, Object args);

    protected abstract void bindAdapter(final BaseAdapter adapter, Object args);

    protected abstract void onItemClick(final AdapterView<?> listView, final View listItemView,
                                        final int realPosition, final int displayPosition, final long id);

    /**
     * Package-visible so ItemClickForwarder can drop clicks while it is null.
     */
    ListAdapter adapter;

    protected ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.generic_loading_list_dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Release runs before recycle, and the field is cleared so the next updateAdapter builds a
        // new adapter for the new view.
        if (adapter != null) {
            releaseAdapter(adapter);
            recycleAdapter(adapter);
            adapter = null;
        }
    }

    /**
     * Header and footer rows get -1 as displayPosition. Example: 2 headers, 1 footer and count 10
     * make positions 2..8 valid, mapped to 0 through 6, while positions 0, 1 and 9 give -1.
     */
    protected final void dispatchItemClick(final AdapterView<?> listView, final View listItemView,
                                     final int position, final long id) {
        final int visibleHeaders = getListView().getHeaderViewsCount();
        final int visibleFooters = getListView().getFooterViewsCount();
        final int totalCount = getListView().getCount();
        boolean validItem = position >= visibleHeaders && position < totalCount - visibleFooters;
        onItemClick(listView, listItemView, position, validItem ? position - visibleHeaders : -1, id);
    }

    @Override
    protected final void updateAdapter(final ListView listView, Object args, final boolean updating) {
        if (adapter == null) {
            // Create adapter
            adapter = createAdapter(getThemeContext(), args);

            // Bind views to list
            listView.setAdapter(adapter);
            // The click listener is attached only when the adapter is created.
            listView.setOnItemClickListener(new ItemClickForwarder(this));
        } else {
            // Update adapter
            final TaskType taskType = getLastTaskLaunchReason();
            // A reload clears the old items before binding, so the new data replaces them; any
            // other update adds to the current items.
            if (taskType == TaskType.TASK_TYPE_RELOAD) {
                // Recycle and update
                recycleAdapter(adapter);
            }
            bindAdapter((BaseAdapter) adapter, args);

            // Refresh list
            ((BaseAdapter) adapter).notifyDataSetChanged();

            // A non-reload update shows the id from getEmptyLayoutId as a short toast, and the
            // toast is skipped when that id is negative.
            if (updating && taskType != TaskType.TASK_TYPE_RELOAD) {
                final int messageId = getEmptyLayoutId();
                if (messageId >= 0) {
                    Toast.makeText(getThemeContext(), messageId, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
