/*
 * Gives each grid position a span width from the adapter's layout-type value: 0 spans the whole
 * row (spanCount, e.g. 3 of 3), 1 takes one cell, and any other value returns -1.
 */
package com.solrovia.playfi.widget;

import androidx.recyclerview.widget.GridLayoutManager;

class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final RecyclerViewFragment owner;

    final int spanCount;

    GridSpanSizeLookup(RecyclerViewFragment owner, int spanCount) {
        this.owner = owner;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        int viewType = owner.adapter.getLayoutType(position).getValue();
        if (viewType != 0)
            return viewType != 1 ? -1 : 1;
        else
            return spanCount;
    }
}
