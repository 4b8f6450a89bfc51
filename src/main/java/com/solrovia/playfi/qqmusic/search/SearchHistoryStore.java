package com.solrovia.playfi.qqmusic.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps recent search terms in SQLite and returns them newest first. The table's trigger caps the
 * table at ten rows.
 */
public class SearchHistoryStore {

    //  declaring a SQLiteDatabase.
    private SQLiteDatabase database;

    //  Database Helper which creates the table / database.
    private SearchHistoryDbHelper dbHelper;

    //  columns for the database
    private String[] columns = new String[]{"_id","search_term"};

    public SearchHistoryStore(Context context) {

        //  creating a Database Helper for creating and instantiating the database.
        dbHelper = new SearchHistoryDbHelper(context);
    }

    /**
     * Requires open() or getSearchHistory() to have run first. A null term is ignored. Stored
     * entries equal to the new term ignoring case are deleted before the insert, so a repeated
     * search moves to the top, e.g. "Rock" replaces "rock".
     */
    public void saveSearchTerm(String searchTerm) {

        if (searchTerm != null) {

            //  if the search term is not null then
            //  save it in the SQLite database

            ContentValues values = new ContentValues();

            //  saving the text in the column
            values.put(SearchHistoryDbHelper.SEARCH_TERM,searchTerm);

            //  querying the database for the entire search history
            Cursor cursor = database.query(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY,
                                            columns, null, null, null,
                                            null, null);

            // On an empty table this leaves the cursor after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                //  if the the previous searches has any of the current search term
                //  deleting the previously saved entry

                if (cursor.getString(1).equalsIgnoreCase(searchTerm)) {
                    deleteEntry(cursor.getLong(0));
                }
                cursor.moveToNext();
            }

            //  closing the cursor to release memory.
            cursor.close();

            //  inserting the new search term in the database.
            database.insert(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY,null, values);
        }
    }

    public void close() {

        //  database helper has to call the close method
        dbHelper.close();
        database = null;
    }

    public List<SearchTerm> getSearchHistory() {

        List<SearchTerm> results = new ArrayList<SearchTerm>();

        //  open the database if not opened.
        if (database == null) {
            open();
        }

        //  querying the database for the entire search history
        Cursor cursor = database.query(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY,
                columns, null, null, null,
                null, null);

        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            //  read the entire data into a list
            results.add(readEntry(cursor));
            cursor.moveToNext();
        }

        //  reverse it to show the latest additions first.
        Collections.reverse(results);
        cursor.close();
        return results;
    }

    /**
     * The first call may create or upgrade the schema through the helper.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    private void deleteEntry(long id) {
        // id is a long, so concatenating it cannot add any other SQL text.
        database.delete(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, "_id = " + id,null);
    }

    /**
     * Requires the database to have been opened.
     */
    public void clearHistory() {
        database.delete(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY,null,null);
    }

    private SearchTerm readEntry(Cursor cursor) {

        SearchTerm term = new SearchTerm();

        //  reading the entire record.
        term.setId(cursor.getLong(0));
        term.setTerm(cursor.getString(1));

        return term;
    }
}
