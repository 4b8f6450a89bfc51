/*
 * Serializable pair of an item array and a separately stored count; setting one never updates the
 * other.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * The items of a navigation node.
 */
public class ItemDescriptions implements Serializable {

    private static final long serialVersionUID = 1L;
    private ItemDescription[] mItemsList;
    /**
     * Not derived from the array: it stays 0 until setItemDescCount is called, whatever list was
     * set.
     */
    private int mItemDescCount;

    public ItemDescription[] getItemsList() {
        return mItemsList;
    }

    public int getItemDescCount() {
        return mItemDescCount;
    }

    public void setItemsList(ItemDescription[] itemsList) {
        mItemsList = itemsList;
    }

    public void setItemDescCount(int itemDescCount) {
        mItemDescCount = itemDescCount;
    }
}
