/*
 * Creates and opens the SQLite database that holds search history. It has one table of terms, each
 * with a tab index and user id, plus a trigger that caps each user's history in tabs 0, 1 and 2.
 * The trigger is dropped and recreated on each writable open, so the definition in this class
 * replaces whatever is stored. An upgrade drops the table and loses all history.
 */
package com.solrovia.playfi.searchhistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SearchHistoryDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rhapsody.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Public so SearchHistoryStore can name the table in its queries.
     */
    public static final String TABLE_SEARCH_HISTORY = "search_history";

    private static final String KEY_SEARCH_TERM = "search_term";
    private static final String KEY_ID = "_id";
    private static final String KEY_TAB_INDEX = "tab_index";
    private static final String KEY_USER_ID = "user_id";

    // Database creation sql statement
    private static final String TABLE_SEARCH_HISTORY_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + "( "
            + KEY_ID + " integer primary key autoincrement, "
            + KEY_SEARCH_TERM + " text not null, "
            + KEY_TAB_INDEX + " integer, "
            + KEY_USER_ID +" text "
            + ");";

    /**
     * This trigger runs after insert operation of search_history table and makes sure the number of terms for
     * tabs 0, 1 and 2 is limited to 10 per user.
     */
    private static final String SEARCH_HISTORY_TRIGGER = "CREATE TRIGGER IF NOT EXISTS " +
            "search_history_trigger" +
            " after insert on "+ TABLE_SEARCH_HISTORY+" begin " +
            "delete from "+   TABLE_SEARCH_HISTORY+" where  ( select count(*) from "
            + TABLE_SEARCH_HISTORY+" where " + KEY_TAB_INDEX + " =0 and " + KEY_USER_ID + " is new." + KEY_USER_ID + " ) > 10 " +
            "and _id in ( select _id from "+ TABLE_SEARCH_HISTORY +" where " + KEY_TAB_INDEX + " =0 and " + KEY_USER_ID + " is new." + KEY_USER_ID + " " +
            "order by _id desc limit 10, 1); " +
            "delete from "+   TABLE_SEARCH_HISTORY+" where  ( select count(*) from "
            + TABLE_SEARCH_HISTORY+" where " + KEY_TAB_INDEX + " =1 and " + KEY_USER_ID + " is new." + KEY_USER_ID + " ) > 10 " +
            "and _id in ( select _id from "+ TABLE_SEARCH_HISTORY +" where "  + KEY_TAB_INDEX  + " =1 and " + KEY_USER_ID + " is new." + KEY_USER_ID + " " +
            "order by _id desc limit 10, 1); " +
            "delete from "+   TABLE_SEARCH_HISTORY+" where  ( select count(*) from "
            + TABLE_SEARCH_HISTORY+" where " + KEY_TAB_INDEX + " =2 and " + KEY_USER_ID + " is new." + KEY_USER_ID + " ) > 10 " +
            "and _id in ( select _id from "+ TABLE_SEARCH_HISTORY +" where "  + KEY_TAB_INDEX  + " =2 and " + KEY_USER_ID + " is new." + KEY_USER_ID + " " +
            "order by _id desc limit 10, 1); " +
            " end;";


    public SearchHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The table must exist before the trigger that refers to it is created.
        database.execSQL(TABLE_SEARCH_HISTORY_CREATE);
        database.execSQL(SEARCH_HISTORY_TRIGGER);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // A read-only database cannot run DDL, so the trigger refresh is skipped then.
        if (!db.isReadOnly()) {
            db.execSQL("DROP TRIGGER IF EXISTS " + "search_history_trigger");
            // For each of the three tabs, once the new row's user has more than 10 terms there,
            // the row at offset 10 in descending _id order (the 11th newest) is deleted. Example:
            // tab 1 holds ids 1 to 10 and id 11 is inserted. The count is 11, which is over 10;
            // ordering 11 down to 1 and skipping ten reaches id 1, which is removed. At most one
            // row per tab is removed per insert, and the "is" comparison also matches a null user
            // id.
            db.execSQL(SEARCH_HISTORY_TRIGGER);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs only when DATABASE_VERSION is raised above the stored version; every stored term is
        // discarded and the schema is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);
        db.execSQL("DROP TRIGGER IF EXISTS " + "search_history_trigger");
        onCreate(db);
    }
}
