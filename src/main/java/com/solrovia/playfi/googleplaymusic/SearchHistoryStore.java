/*
 * Keeps a history of search terms in the last_search SQLite table, with columns _id and
 * search_term. openDatabase must run before saving, deleting or reading, because each of those
 * uses the database field it sets. Saving first deletes every stored row that matches the term
 * case-insensitively and then inserts the term, so each term is stored once. Reading returns the
 * rows in the reverse of the query's order.
 */
package com.solrovia.playfi.googleplaymusic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryStore {

    private SearchHistoryOpenHelper helper;
    private SQLiteDatabase database;
    private String[] columns = { "_id", "search_term" };

    protected SearchHistoryStore(Context context) {
        helper = new SearchHistoryOpenHelper(context);

    }


    protected void saveSearchTerm(String searchTerm) {
        ContentValues values = new ContentValues();
        values.put("search_term", searchTerm);

        Cursor cursor = database.query("last_search",
                columns, null, null, null, null, null);


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String term = cursor.getString(1);
            // Example: saving "Rock" when "rock" is stored deletes the old row and then inserts
            // "Rock" as a fresh row.
            if (term.equalsIgnoreCase(searchTerm)) {
                deleteSearchById(cursor.getLong(0));
            }
            cursor.moveToNext();
        }
        cursor.close();

        database.insert("last_search", null,
                values);
    }

    protected void  openDatabase() {

        database = helper.getWritableDatabase();

    }


    protected void deleteSearchById(long id) {
        // The long id is concatenated straight into the where clause, so no selection arguments
        // are passed.
        database.delete("last_search", "_id"
                + " = " + id, null);
    }

    protected List<NumberLabel> getSearchHistory() {
        List<NumberLabel> searchHistory = new ArrayList<NumberLabel>();

        Cursor cursor = database.query("last_search",
                columns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NumberLabel item = toSearchItem(cursor);
            searchHistory.add(item);
            cursor.moveToNext();
        }
        // Reversing puts the rows that the query returned last at the front of the list.
        Collections.reverse(searchHistory);

        cursor.close();
        return searchHistory;
    }

    private NumberLabel toSearchItem(Cursor cursor) {
        NumberLabel item = new NumberLabel();
        item.setNumber(cursor.getLong(0));
        item.setLabel(cursor.getString(1));
        return item;
    }
}
