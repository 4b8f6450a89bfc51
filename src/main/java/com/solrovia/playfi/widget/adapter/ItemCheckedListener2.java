/*
 * Relays a compound button's checked-state change to the owning adapter's itemListener, adding the
 * list item and position captured when the listener was built.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.CompoundButton;

import com.solrovia.playfi.widget.ListItem2;

class ItemCheckedListener2 implements CompoundButton.OnCheckedChangeListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;


    ItemCheckedListener2(GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        // itemListener must be set before any toggle, since it is not null-checked; the button and
        // its new state are passed through unchanged.
        owner.itemListener.onItemCheckChanged(item, position, buttonView, isChecked);
    }
}
