/*
 * Tells the adapter's item listener when a drag on a row's seek bar starts and when it ends. It
 * passes the item and position stored here, plus the bar's current progress.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.SeekBar;

import com.solrovia.playfi.widget.ListItem2;

class SeekBarTrackingListenerAlt implements SeekBar.OnSeekBarChangeListener
{
    final GenericListAdapter listAdapter;
    final ListItem2 item;
    final int position;

    SeekBarTrackingListenerAlt(GenericListAdapter listAdapter, ListItem2 item, int position)
    {
        this.listAdapter = listAdapter;
        this.item = item;
        this.position = position;
    }

    /**
     * Intermediate progress is not reported; the listener sees only the values at touch start and
     * touch stop.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listAdapter.itemListener.onItemDragged(item, position, seekBar.getProgress());

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listAdapter.itemListener.onItemDropped(item, position, seekBar.getProgress());
    }

}
