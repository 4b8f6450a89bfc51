/*
 * Reports the start and end of a drag on a row's seek bar to the adapter's item listener, with the
 * stored item, its position and the bar's progress at that moment.
 */
package com.solrovia.playfi.widget.adapter;

import android.widget.SeekBar;

import com.solrovia.playfi.widget.ListItem2;

class SeekBarTrackingListener implements SeekBar.OnSeekBarChangeListener
{
    final GenericListAdapter listAdapter;
    final ListItem2 item;
    final int position;

    SeekBarTrackingListener(GenericListAdapter listAdapter, ListItem2 item, int position)
    {
        this.listAdapter = listAdapter;
        this.item = item;
        this.position = position;
    }

    /**
     * Progress changes during the drag are ignored; only touch start and touch stop are reported.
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
