/*
 * Treats a click on the item's secondary control as a delete request, reporting the bound item and
 * position through onItemDeleted.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

class ItemSecondaryClickListener2 implements View.OnClickListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;
    

    ItemSecondaryClickListener2 (GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }
    
    @Override
    public void onClick (View v) {
        // A null itemListener makes the click do nothing, so this view can be wired before a
        // listener is set.
        if (owner.itemListener != null) {
            owner.itemListener.onItemDeleted(item, position);
        }
    }
}
