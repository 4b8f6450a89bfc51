/*
 * Holds an array of suggestions with a separate total count, both set and read with no link
 * between them.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The suggestions for a partly typed search.
 */
public class AutoCompleteDataSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private AutoComplete[] mAutocomplete;
    /**
     * Kept apart from the array, so it need not equal the array's length, and nothing here updates
     * it when the array changes.
     */
    private int mTotal;

    public AutoComplete[] getAutocomplete()
    {
        return mAutocomplete;
    }

    public int getTotal()
    {
        return mTotal;
    }

    public void setAutocomplete(final AutoComplete[] autocomplete)
    {
        this.mAutocomplete = autocomplete;
    }

    public void setTotal(final int total)
    {
        this.mTotal = total;
    }
}
