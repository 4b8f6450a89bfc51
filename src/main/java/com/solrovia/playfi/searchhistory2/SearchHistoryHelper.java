/*
 * Opens search_history.db through SQLiteOpenHelper. The helper calls onCreate when the file is new
 * and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.solrovia.playfi.searchhistory2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the search_history table (_id, search_term, user_id) that SearchHistoryStore reads and
 * writes. Raising DATABASE_VERSION triggers onUpgrade, which drops all stored history.
 */
class SearchHistoryHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "search_history.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * search_term is required and user_id may be null. With autoincrement, _id values are not
     * reused after rows are deleted.
     */
    private static final String TABLE_SEARCH_HISTORY_CREATE = "CREATE TABLE IF NOT EXISTS search_history( "
            + "_id integer primary key autoincrement, "
            + "search_term text not null, "
            + "user_id text "
            + ");";

    SearchHistoryHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_SEARCH_HISTORY_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table must be dropped first, because the IF NOT EXISTS in the create statement would
        // otherwise keep the old table unchanged.
        db.execSQL("DROP TABLE IF EXISTS search_history");
        onCreate(db);
    }
}
