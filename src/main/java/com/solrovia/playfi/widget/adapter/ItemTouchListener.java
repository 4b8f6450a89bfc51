/*
 * Watches touches on an item view and calls the owner's onItemSwiped with the bound item and
 * position when the finger lifts.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.solrovia.playfi.widget.ListItem2;

class ItemTouchListener implements View.OnTouchListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;


    ItemTouchListener(GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;

    }

    @Override
    public boolean onTouch (View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.itemListener.onItemSwiped(item, position);
        }

        // Returning false leaves the event unconsumed, so the view's own touch handling, such as
        // its clicks, still runs.
        return false;
    }
}
