/*
 * Turns selection events from an AdapterView into onItemAction calls that carry the bound item,
 * its list position, and the chosen entry's position and id.
 */
package com.solrovia.playfi.widget.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.solrovia.playfi.widget.ListItem2;

class ItemSelectionListener implements AdapterView.OnItemSelectedListener {

    final GenericListAdapter owner;
    final ListItem2 item;
    final int position;

    /**
     * Despite the name, false means the first selection has not yet been seen; it flips to true on
     * that first call and stays true.
     */
    boolean ignoreFirstSelection;


    ItemSelectionListener(GenericListAdapter owner, ListItem2 item, int position) {
        this.owner = owner;
        this.item = item;
        this.position = position;

        ignoreFirstSelection = false;
    }

    @Override
    public void onItemSelected (AdapterView<?> parent, View view, int selectedPosition, long 
            id) {
        // The first onItemSelected after construction is dropped, and only later selections are
        // reported; for example, picks at entries 0 and then 2 yield a single call, with 2.
        if (!ignoreFirstSelection) {
            ignoreFirstSelection = true;
            return;
        }

        owner.itemListener.onItemAction(item, position, selectedPosition, id);
    }

    @Override
    public void onNothingSelected (AdapterView<?> parent) {

    }
}
