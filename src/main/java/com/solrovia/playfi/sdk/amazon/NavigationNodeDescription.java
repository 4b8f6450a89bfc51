/*
 * Serializable description of one browsed node, built field by field through plain setters. Every
 * field starts null, and each setter stores the reference it is given without checking or copying
 * it, so the parts may be filled in any order.
 */
package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * A browsed navigation node: its own and its parent's summary, its items, display tags and the relative path of the next page.
 */
public class NavigationNodeDescription implements Serializable {

    private static final long serialVersionUID = 1L;
    private NavigationNodeSummary mSelfSummary;
    private NavigationNodeSummary mParentSummary;
    private ItemDescriptions mItems;
    /**
     * The getter returns this same array reference, so changes made through it show in this
     * object.
     */
    private String[] mDisplayTagArray;
    /**
     * Null until setNextPage is called; the class itself gives null no further meaning.
     */
    private String mNextPage;

    public NavigationNodeSummary getSelfSummary() {
        return mSelfSummary;
    }

    public NavigationNodeSummary getParentSummary() {
        return mParentSummary;
    }

    public ItemDescriptions getItems() {
        return mItems;
    }

    public String[] getDisplayTagArray() {
        return mDisplayTagArray;
    }

    public String getNextPage() {
        return mNextPage;
    }

    public void setSelfSummary(NavigationNodeSummary selfSummary) {
        mSelfSummary = selfSummary;
    }

    public void setParentSummary(NavigationNodeSummary parentSummary) {
        mParentSummary = parentSummary;
    }

    public void setItems(ItemDescriptions items) {
        mItems = items;
    }

    public void setDisplayTagArray(String[] displayTagArray) {
        mDisplayTagArray = displayTagArray;
    }

    public void setNextPage(String nextPage) {
        mNextPage = nextPage;
    }
}
