/*
 * Holds a browse answer's sections. itemsCount is stored separately and is never checked against
 * the items array's length.
 */
package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * A TuneIn browse answer: its sections.
 */
public class BrowseDataSet implements Serializable {

    private Item[] items;
    private int itemsCount;

    public Item[] getItems() {
        return items;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public void setItemsCount(int itemsCount) {
        this.itemsCount = itemsCount;
    }
}
