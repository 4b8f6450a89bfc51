/*
 * Reports a menu open for one list row: each click passes the item and position stored here to the
 * adapter's item listener.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

class ActionClickListener implements View.OnClickListener
{
    final GenericListAdapter adapter;
    final ListItem2 item;
    /**
     * Fixed when the listener is built, so it is the row index at bind time, not at click time.
     */
    final int position;

    ActionClickListener(GenericListAdapter adapter, ListItem2 item, int position)
    {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        adapter.itemListener.onItemMenuOpened(item, position);
    }
}
