package com.solrovia.playfi.kkbox.searchhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds all interactions with the search history database.
 */
public class SearchHistoryStore {

    // Database fields
    private SQLiteDatabase database;

    /**
     * Column order matters: index 0 is read as the id and index 1 as the term.
     */
    private final String[] columns = {"_id", "search_term"};

    private final SearchHistoryDbHelper dbHelper;

    /**
     * Instantiates a new {@link SearchHistoryStore}.
     *
     * @param context the {@link Context}
     */
    public SearchHistoryStore(Context context) {
        dbHelper = new SearchHistoryDbHelper(context);
    }


    /**
     * Adds a new search into the search history store. If the search term already exists in the database,
     * it will be removed and re-added so that the newly added search term corresponds to the most recently
     * added search.
     *
     * @param term a search term
     */
    public void saveSearchTerm(String term) {
        // Create and insert the new search term
        final ContentValues values = new ContentValues();
        values.put("search_term", term);

        // If this search term already exists in the search history store, remove the old one
        Cursor cursor = database.query("last_search", columns, null, null, null, null, null);
        // open() must have been called first, otherwise database is null. Every stored row is
        // scanned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Matching ignores case, so saving "Rock" removes an earlier "rock" and keeps the new
            // spelling.
            if (cursor.getString(1).equalsIgnoreCase(term)) {
                deleteById(cursor.getLong(0));
            }

            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        // Inserting after the deletions makes this term the newest row.
        database.insert("last_search", null, values);

    }

    /**
     * Retrieves all search terms stored in the search terms store.
     *
     * @return list of all search terms
     */
    public List<SearchTerm> getSearchTerms() {
        List<SearchTerm> searches = new ArrayList<>();

        // Query all stored search terms in insertion order
        final Cursor cursor = database.query("last_search", columns, null, null, null, null, null);

        // Create the search terms and add to the list
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            SearchTerm search = toSearchTerm(cursor);
            searches.add(search);
            cursor.moveToNext();
        }
        // Reverse the list order so the newest search is first
        Collections.reverse(searches);

        // make sure to close the cursor
        cursor.close();
        // For example, terms saved as a, b, c come back as c, b, a.
        return searches;
    }

    /**
     * Opens this collection for writing.
     */
    public void open() {
        // Must run before any other method, since all of them use database.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Remove all search terms from this collection.
     */
    public void clearHistory() {
        this.database.execSQL("DELETE FROM last_search");
    }

    /**
     * Filters through all the search terms and removes all that has an id equal to the passed one.
     *
     * @param id a search term id
     */
    private void deleteById(long id) {
        final String deleteBase = "_id = ";
        // id is a long, so the concatenated where clause holds only digits.
        database.delete("last_search", deleteBase + id, null);
    }

    /**
     * Converts a cursor into a {@link SearchTerm} object.
     *
     * @param cursor the cursor
     * @return a constructed search term
     */
    private SearchTerm toSearchTerm(Cursor cursor) {
        SearchTerm search = new SearchTerm();

        // Only the term column is copied; the id is dropped.
        search.setTerm(cursor.getString(1));

        return search;
    }


}
