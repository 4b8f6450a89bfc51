/*
 * Passes list clicks, with the raw list position, to BaseListFragment2.onItemClick2, but only
 * while that fragment's adapter is non-null.
 */
package com.solrovia.playfi.widget;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickForwarder implements AdapterView.OnItemClickListener {

    final BaseListFragment2 fragment;

    ListItemClickForwarder(final BaseListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> listView, final View listItemView, final int position,
                            final long id) {
        if (fragment.adapter != null) {
            fragment.onItemClick2(listView, listItemView, position, id);
        }
    }
}
