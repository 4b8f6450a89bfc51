/*
 * Forwards RecentItemAdapter item-action events to RecyclerViewFragment.onItemClicked, passing the
 * item and its adapter position unchanged.
 */
package com.solrovia.playfi.widget;

import com.solrovia.playfi.widget.adapter.RecentItemAdapter;

class ItemCallbackForwarder2 implements RecentItemAdapter.ItemActionListener {
    final RecyclerViewFragment host;

    ItemCallbackForwarder2(RecyclerViewFragment host) {
        this.host = host;
    }

    @Override
    public void onItemAction(ListItem item, int position) {
        host.onItemClicked(item, position);
    }
}
