/*
 * Forwards any click on its view to the owner's itemListener as onItemLongClicked, with the item
 * and position fixed at construction; the position is not re-read if the list later shifts.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

class ItemClickListener2 implements View.OnClickListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;


    ItemClickListener2(GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick (View v) {
        owner.itemListener.onItemLongClicked(item, position);
    }
}
