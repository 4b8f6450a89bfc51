/*
 * Reads, adds and clears a user's search terms through SearchHistoryDbHelper. Only
 * getSearchHistory opens the database itself. addSearch and clearUserHistory use the database
 * field as it is, so openDatabase or getSearchHistory must run first, and again after close, which
 * nulls the field.
 */
package com.solrovia.playfi.searchhistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistoryStore {

    private SQLiteDatabase database;
    private final SearchHistoryDbHelper dbHelper;
    /**
     * This column order fixes the cursor indices used below: 0 is _id, 1 is search_term and 2 is
     * tab_index.
     */
    private final String[] columns = {"_id","search_term","tab_index","user_id"};

    public SearchHistoryStore(Context context) {
        dbHelper = new SearchHistoryDbHelper(context);
    }

    public void close() {
        dbHelper.close();
        database = null;
    }

    public List<SearchHistoryItem> getSearchHistory(String userId) {

        if(userId != null) {
            List<SearchHistoryItem> historyList = new ArrayList<>();
            // Opens lazily on the first read and again after close.
            if (database == null) {
                openDatabase();
            }
            // The query gives no ORDER BY; the list is reversed after reading, so it comes back in
            // the opposite of the cursor's order.
            Cursor cursor = database.query(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, columns, "user_id = ? ", new String[]{userId}, null, null, null);
            cursor.moveToFirst();
            SearchHistoryItem history;
            while (!cursor.isAfterLast()) {
                history = readEntry(cursor);
                historyList.add(history);
                cursor.moveToNext();
            }
            Collections.reverse(historyList);
            cursor.close();
            return historyList;
        }

        // A null user gives null, not an empty list.
        return null;
    }

    /**
     * Used to add a search term entry.
     * @param searchTerm Search term.
     * @param tabIndex Index of tab for which the search term is to be stored.
     * @param userId User for whom the search term is to be stored.
     */
    public void addSearch(String searchTerm, int tabIndex, String userId){

        // A null term, a null user or a negative tab adds nothing.
        if(searchTerm != null && tabIndex>=0 && userId != null) {

            ContentValues values = new ContentValues();
            values.put("search_term", searchTerm);
            values.put("tab_index", tabIndex);
            values.put("user_id", userId);

            // Any earlier entry for this tab and user that matches without regard to case is
            // deleted before the insert. So "Rock" followed by "rock" leaves one row holding
            // "rock" with a newer _id. The insert then fires the trigger that trims tabs 0 to 2 to
            // ten terms.
            Cursor cursor = database.query(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, columns, "tab_index = ? AND user_id = ? ", new String[]{String.valueOf(tabIndex),userId}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                if (cursor.getString(1).equalsIgnoreCase(searchTerm)) {
                    long id = cursor.getLong(0);
                    deleteEntry(id);
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.insert(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, null, values);
        }
    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    private void deleteEntry(long id){
        // The id is a long read from the cursor, and it is put straight into the where clause.
        database.delete(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY,"_id = "+id, null);
    }

    /**
     * Used to clear search history for a particular user.
     * @param userId User whose search history is to be cleared.
     */
    public void clearUserHistory(String userId) {

        if(userId != null) {
            // Deletes this user's terms in every tab; a null user deletes nothing.
            database.delete(SearchHistoryDbHelper.TABLE_SEARCH_HISTORY, "user_id = ? ", new String[]{userId});
        }
    }

    private SearchHistoryItem readEntry(Cursor cursor) {
        SearchHistoryItem item = new SearchHistoryItem();
        item.setTerm(cursor.getString(1));
        item.setTabIndex(cursor.getInt(2));
        return item;
    }
}
