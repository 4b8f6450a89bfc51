/*
 * Adds fast-scroll section lookup to GenericListAdapter by forwarding each SectionIndexer method,
 * unchanged, to an indexer given at construction; all row handling comes from the superclass.
 */
package com.solrovia.playfi.widget.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.solrovia.playfi.widget.ListItem2;

import java.util.List;

/**
 * A {@link GenericListAdapter} that delegates all {@link SectionIndexer} calls to the given
 * {@code SectionIndexer}.
 */
public class SectionIndexedAdapter extends GenericListAdapter implements SectionIndexer
{
    private final SectionIndexer sectionIndexer;
    
    
    /**
     * Positions from the indexer are returned as they are, without mapping, so it should describe
     * the same items list passed to the superclass.
     */
    public SectionIndexedAdapter(Context context, List<ListItem2> items, int itemLayout, ItemMenuListener menuListener, PlayQueryInterface playQuery, ItemActionListener itemListener, SectionIndexer sectionIndexer, int typeCount, boolean dimPlayingItem)
    {
        super(context, items, itemLayout, menuListener, playQuery, itemListener, typeCount, dimPlayingItem);
        
        this.sectionIndexer = sectionIndexer;
    }

    @Override
    public int getPositionForSection(int section)
    {
        return sectionIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections()
    {
        return sectionIndexer.getSections();
    }

}
