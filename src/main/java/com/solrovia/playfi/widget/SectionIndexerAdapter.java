/*
 * SectionIndexer that takes all its answers from the fragment: sections from getSections, the
 * position for a section from getItemViewTypeOverride, and the section for a position from
 * getSectionIndexOverride.
 */
package com.solrovia.playfi.widget;

import android.widget.SectionIndexer;

class SectionIndexerAdapter implements SectionIndexer {

    final SectionedListFragment owner;

    SectionIndexerAdapter(SectionedListFragment owner) {
        this.owner = owner;
    }

    @Override
    public Object[] getSections() {
        return owner.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return owner.getItemViewTypeOverride(section);
    }

    @Override
    public int getSectionForPosition(int pos) {
        return owner.getSectionIndexOverride(pos);
    }
}
