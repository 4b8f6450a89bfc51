package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

/**
 * Routes a row click by the item's gravity. The item and position are fixed when the listener is
 * built.
 */
class RowClickListener implements View.OnClickListener
{
    final GenericListAdapter adapter;
    final ListItem2 item;
    final int position;

    RowClickListener(GenericListAdapter adapter, ListItem2 item, int position)
    {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        // Without a gravity (-1), hand the click to the menu listener
        if (item.getGravity() == -1)
        {
            // Make sure we aren't given null
            if (adapter.menuListener != null)
            {
                // A null menuListener makes the click do nothing for items without a gravity.
                adapter.menuListener.onItemContextClicked(v, item, position);
            }
        }
        // Otherwise, show the context menu
        else
        {
            adapter.showContextMenu(v, item, position);
        }
    }
}
