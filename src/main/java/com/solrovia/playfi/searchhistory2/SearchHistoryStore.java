package com.solrovia.playfi.searchhistory2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Used to Create, retrieve, update and delete from a SQLite database which keeps track of
 * Search History.
 */
public class SearchHistoryStore {

    /**
     * Opened lazily by the first read, write or clear that finds it null.
     */
    private SQLiteDatabase db;
    private final SearchHistoryHelper helper;
    /**
     * Order matters: toSearchTerm and addSearch read index 1 as the term and index 0 as the row
     * id.
     */
    private final String[] columns = {"_id", "search_term", "user_id"};

    /**
     * Constructor
     *
     * @param context Any valid context.
     */
    public SearchHistoryStore(Context context) {
        helper = new SearchHistoryHelper(context);
    }

    /**
     * Close the SQLite database.
     */
    public void close() {
        helper.close();
        db = null;
    }

    /**
     * Retrieves the search history for the user.
     *
     * @param userIdentifier identifier for user. Cannot be null
     * @return the search history for the user, or null if the user Id is null.
     */
    public List<SearchTerm> getSearchHistory(String userIdentifier) {
        if(userIdentifier != null) {
            List<SearchTerm> searchTerms = new ArrayList<>();
            if (db == null) {
                open();
            }
            // A user with no rows gets an empty list; null is returned only for a null user.
            Cursor cursor = db.query("search_history", columns, "user_id = ? ", new String[]{userIdentifier}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                searchTerms.add(toSearchTerm(cursor));
                cursor.moveToNext();
            }
            // Reversing puts the last-inserted term first, provided the query returns rows in
            // insertion order.
            Collections.reverse(searchTerms);
            cursor.close();
            return searchTerms;
        }
        return null;
    }

    /**
     * Adds a new Search to the Search History database
     *
     * @param term The search term entered by the user
     * @param userIdentifier identifier for user. Cannot be null.
     */
    public void addSearch(String term, String userIdentifier) {
        if(term != null && userIdentifier != null) {
            ContentValues values = new ContentValues();
            values.put("search_term", term);
            values.put("user_id", userIdentifier);
            if (db == null) {
                open();
            }
            // Any stored term equal to the new one ignoring case is removed first. Searching
            // "Jazz" after "jazz" leaves a single "Jazz" row, and it is the newest.
            Cursor cursor = db.query("search_history", columns, "user_id = ? ", new String[]{userIdentifier}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String currentString = cursor.getString(1);
                if (currentString.equalsIgnoreCase(term)) {
                    deleteEntry(cursor.getLong(0));
                }
                cursor.moveToNext();
            }
            cursor.close();
            // The insert runs only after the duplicate scan's cursor is closed.
            db.insert("search_history", null, values);
        }
    }

    /**
     * Open the database
     */
    public void open() {
        db = helper.getWritableDatabase();
    }

    /**
     * Deletes the entry with the given rowId
     *
     * @param rowId The identifier for the row to delete.
     */
    private void deleteEntry(long rowId){
        // rowId is a long, so building the clause by concatenation cannot inject text.
        db.delete("search_history", "_id = " + rowId, null );
    }

    /**
     * Deletes all Search Terms under the given user Id
     *
     * @param userIdentifier identifier for user. Cannot be null
     */
    public void clearHistory(String userIdentifier) {
        if(userIdentifier != null) {
            if (db == null) {
                open();
            }
            db.delete("search_history", "user_id = ? ", new String[]{userIdentifier});
        }
    }

    private SearchTerm toSearchTerm(Cursor cursor) {
        SearchTerm searchTerm = new SearchTerm();
        searchTerm.setTerm(cursor.getString(1));
        return searchTerm;
    }
}
