/*
 * Touch listener that reports a press on an item's label to the adapter's item listener. Finger
 * down calls onItemTextTouched with the item, position and label view, and lifting or cancelling
 * calls onItemLongClicked with item and position.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.playfi.widget.ListItem2;

class ItemPressTouchListener implements View.OnTouchListener {
    final GenericListAdapter adapter;
    final ListItem2 item;
    final int position;
    final TextView label;

    ItemPressTouchListener(GenericListAdapter adapter, ListItem2 item, int position, TextView label) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Starts true and only the default branch clears it, so down, up and cancel are all
        // consumed.
        boolean eventConsumed = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                adapter.itemListener.onItemTextTouched(item, position, label);
                break;
            }
            // CANCEL ends the press like UP, so every onItemTextTouched gets a matching
            // onItemLongClicked (the release).
            case MotionEvent.ACTION_UP:   // Explicitly falls through
            case MotionEvent.ACTION_CANCEL: {
                adapter.itemListener.onItemLongClicked(item, position);
                break;
            }
            default: {
                // Moves and other actions return false and reach the view's own touch handling.
                eventConsumed = false;
                break;
            }
        }
        return eventConsumed;
    }
}
