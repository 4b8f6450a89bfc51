/*
 * Opens the app's SQLite search-history file at schema version 1 and creates its one table on
 * first open. On any version change it drops the table with all its rows and creates it again.
 */
package com.solrovia.playfi.kkbox.searchhistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The search-history database of KKBOX: table last_search (_id, search_term), read and written by
 * SearchHistoryStore.
 */
class SearchHistoryDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "kkbox_search_history.db";
    private static final int DATABASE_VERSION = 1;

    SearchHistoryDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps each new _id above every earlier one, even after deletes, so a
        // higher _id always marks a later term.
        db.execSQL("CREATE TABLE last_search (_id INTEGER PRIMARY KEY AUTOINCREMENT, search_term TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS last_search");
        onCreate(db);
    }
}
