package com.solrovia.playfi.widget.adapter;

import android.view.ViewTreeObserver;
import android.widget.Spinner;

import com.solrovia.playfi.widget.ListItem2;

/**
 * Runs once, after the spinner row is laid out: the drop-down is made as wide as the spinner.
 */
class SpinnerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GenericListAdapter adapter;
    final Spinner spinner;
    final ListItem2 item;
    final int position;

    SpinnerLayoutListener(GenericListAdapter adapter, Spinner spinner, ListItem2 item, int position) {
        this.adapter = adapter;
        this.spinner = spinner;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onGlobalLayout() {
        spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        spinner.setDropDownWidth(spinner.getWidth());
    }
}
