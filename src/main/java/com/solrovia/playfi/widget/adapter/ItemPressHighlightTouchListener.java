/*
 * Touch listener that turns a press on an item's label into paired callbacks on the adapter's item
 * listener. Finger down calls onItemTextLongPressed with the item, position and label view, and
 * lifting or cancelling calls onItemTextReleased with item and position. Only down, up and cancel
 * are consumed.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solrovia.playfi.widget.ListItem2;

class ItemPressHighlightTouchListener implements View.OnTouchListener {
    final GenericListAdapter adapter;
    final ListItem2 item;
    final int position;
    /**
     * Passed only to the press callback; the release callback gets item and position alone.
     */
    final TextView label;

    ItemPressHighlightTouchListener(GenericListAdapter adapter, ListItem2 item, int position, TextView label) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.label = label;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eventConsumed = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                adapter.itemListener.onItemTextLongPressed(item, position, label);
                break;
            }
            // Either end pairs onItemTextReleased with the earlier onItemTextLongPressed,
            // even when the gesture is cancelled.
            case MotionEvent.ACTION_UP:   // Explicitly falls through
            case MotionEvent.ACTION_CANCEL: {
                adapter.itemListener.onItemTextReleased(item, position);
                break;
            }
            default: {
                // Moves and other actions return false, so the view's own touch handling still
                // receives them.
                eventConsumed = false;
                break;
            }
        }
        return eventConsumed;
    }
}
