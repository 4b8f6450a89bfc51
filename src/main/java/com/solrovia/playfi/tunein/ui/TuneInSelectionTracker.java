package com.solrovia.playfi.tunein.ui;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Singleton class used to track the tags of the fragments that require a refresh.
 */
public class TuneInSelectionTracker
{
    //List of strings used to store the tags of the fragments that must be refreshed.
    private ArrayList<String> items;


    /**
     * Private constructor for TuneInSelectionTracker.
     */
    private TuneInSelectionTracker()
    {
    }

    /**
     * The holder class is loaded on first use, so the single instance is created on the first
     * call.
     */
    public static TuneInSelectionTracker getInstance()
    {
        return SingletonHolder.instance;
    }

    /**
     * Method to add a {@link String} tag to the TuneInSelectionTracker {@link List} items.
     * @param objectTag {@link String} to add to the TuneInSelectionTracker {@link List} items.
     */
    public void add( String objectTag )
    {
        // The list is created on the first add, so clear and remove must accept a null list.
        if ( items == null )
        {
            items = new ArrayList<String>();
        }
        // Null or empty tags are ignored and a tag is stored at most once, so one remove drops it.
        if ( !TextUtils.isEmpty( objectTag ) && !items.contains( objectTag ) )
        {
            items.add( objectTag );
        }
    }

    /**
     * Method used to clear all of the entries stored in the TuneInSelectionTracker {@link List} items.
     */
    public void clear()
    {
        // Does nothing before the first add.
        if ( items != null )
        {
            items.clear();
        }
    }

    /**
     * Method used to remove a specific String from the TuneInSelectionTracker {@link List} items.
     *  @param objectTag {@link String} to be removed from the TuneInSelectionTracker {@link List} items.
     * @return boolean Return true if the object is successfully removed.
     */
    public boolean remove( String objectTag )
    {
        // Returns false for a null or empty tag, or when nothing was ever added.
        if ( items == null || TextUtils.isEmpty( objectTag ) )
        {
            return false;
        }
        else if ( items.contains( objectTag ) )
        {
            // Removes the single stored copy and reports true.
            return items.remove( objectTag );
        }
        else
        {
            return false;
        }
    }

    /** Internal Singleton Class */
    private static class SingletonHolder
    {
        private static final TuneInSelectionTracker instance = new TuneInSelectionTracker();
    }
}
