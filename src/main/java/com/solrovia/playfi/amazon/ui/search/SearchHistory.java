package com.solrovia.playfi.amazon.ui.search;

import com.solrovia.playfi.sdk.amazon.SearchTerm;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A repository class describing the Amazon search history.
 */
class SearchHistory implements Serializable {

    /**
     * The maximum number of allowed items in our list.
     */
    private final int capacity;

    /**
     * The collection of items in our history.
     */
    private ArrayList<SearchTerm> items = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param capacity The maximum number of items to keep in the backing store.
     */
    SearchHistory(final int capacity) {
        this.capacity = capacity;
    }

    /**
     * Replaces this object's collection of items.
     *
     * @param items The new items to place into this object.
     */
    public void setItems(final ArrayList<SearchTerm> items) {
        this.items = items;
    }

    /**
     * Fetches the backing collection for this object.
     *
     * @return An ArrayList instance representing this object's stored items.
     */
    public ArrayList<SearchTerm> getItems() {
        return items;
    }

    /**
     * Moves the query to the front of the history, dropping the last entry when over capacity.
     *
     * @param query The query to record.
     */
    public void addQuery(final String query) {
        // A fresh term is used only when no entry has the same text. Otherwise the existing
        // instance is reused, so the remove below takes it out and it moves to the front without
        // being duplicated.
        SearchTerm term = new SearchTerm();
        term.setTerm(query);

        for (SearchTerm temp : items) {
            if (temp.getTerm().equals(query)) {
                term = temp;
                break;
            }
        }

        items.remove(term);

        items.add(0, term);

        // At most one entry is dropped per call, always the last. Example: capacity 10 with 10
        // entries plus a new query gives 11, then 10 again.
        if (items.size() > capacity) {
            items.remove(items.size() - 1);
        }
    }

}
