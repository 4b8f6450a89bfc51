/*
 * Implements SectionIndexer by passing each query to the owning ItemListFragment, which hands this
 * object to SectionIndexedAdapter in grid mode.
 */
package com.solrovia.playfi.widget;

import android.widget.SectionIndexer;

/**
 * Section indexer that forwards to the holding fragment.
 */
class SectionIndexerForwarder implements SectionIndexer {

    final ItemListFragment owner;

    SectionIndexerForwarder(ItemListFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Answers -1 unless the fragment overrides getPositionForSection.
        return this.owner.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return this.owner.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        // Answers null unless the fragment overrides getSectionObjects.
        return this.owner.getSectionObjects();
    }
}
