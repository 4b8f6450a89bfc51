/*
 * Keeps a most-recently-used list of search terms, newest at index 0, capped at maxSize by
 * addEntry. It is Serializable so it can travel in Bundles and Intents.
 */
package com.solrovia.playfi.deezer.ui.search;

import com.solrovia.playfi.sdk.deezer.SearchTerm;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistory implements Serializable {

    private final int maxSize;

    private ArrayList<SearchTerm> entries;

    public SearchHistory(int size) {
        maxSize = size;
        entries = new ArrayList<SearchTerm>();
    }

    /**
     * Replaces the list as given. It is not trimmed to maxSize here.
     */
    public void setEntries(ArrayList<SearchTerm> entries) {
        this.entries = entries;
    }

    public ArrayList<SearchTerm> getEntries() {
        return entries;
    }

    /**
     * An existing term is moved to the front, and a new term is inserted there. For example, with
     * maxSize 3, adding "c" to [b,c,d] gives [c,b,d], and adding "e" to [b,c,d] gives [e,b,c,d],
     * then drops d.
     */
    public void addEntry(String query) {

        SearchTerm entry = new SearchTerm();
        entry.setTerm(query);
        for (SearchTerm e : entries) {
            // Matching uses String.equals, so it is exact and case-sensitive.
            if (e.getTerm().equals(query)) {
                entry = e;
                break;
            }
        }

        entries.remove(entry);
        entries.add(0, entry);

        // One entry is dropped per call, which holds the cap only if the list started within it.
        if (entries.size() > maxSize) {
            entries.remove(entries.size() - 1);
        }

    }
}
