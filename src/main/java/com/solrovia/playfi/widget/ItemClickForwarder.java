/*
 * Forwards list clicks to the fragment's dispatchItemClick. Clicks that arrive while the fragment
 * has no adapter, such as after onDestroyView has cleared it, are ignored.
 */
package com.solrovia.playfi.widget;

import android.view.View;
import android.widget.AdapterView;

class ItemClickForwarder implements AdapterView.OnItemClickListener {

    final BaseListFragment fragment;

    ItemClickForwarder(final BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View listItemView, final int position,
                            final long id) {
        if (fragment.adapter != null) {
            fragment.dispatchItemClick(listView, listItemView, position, id);
        }
    }
}
