/*
 * Click listener bound to one list item and the position it had at creation; any click on the view
 * reaches the owner's itemListener as onItemLongClicked with that item and position.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

class ItemActionClickListener implements View.OnClickListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;


    ItemActionClickListener(GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick (View v) {
        owner.itemListener.onItemLongClicked(item, position);
    }
}
