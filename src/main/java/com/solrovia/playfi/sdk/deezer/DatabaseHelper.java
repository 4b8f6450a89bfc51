/*
 * Opens the SQLite database behind DeezerCache, which holds a search-history table capped by a
 * trigger and a table of cached data keyed by URL. A schema version change throws away both tables
 * and builds them again.
 */
package com.solrovia.playfi.sdk.deezer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {
    DatabaseHelper(Context context) {
        // Version 3: opening a database file made at an older version runs onUpgrade.
        super(context, "deezer.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_SEARCH_HISTORY_TABLE_SQL = "CREATE TABLE IF NOT EXISTS search_history( " +
                "_id integer primary key autoincrement, " +
                "search_term text, " +
                "search_type text, " +
                "user_id text" +
                " );";

        // After each insert, if the table holds more than 10 rows, deletes the row at offset 10 in
        // descending _id order. With ids 1 to 11 this deletes _id 1. The count covers every user's
        // rows together, and each insert removes at most one row.
        String CREATE_SEARCH_HISTORY_TRIGGER_SQL = "CREATE TRIGGER IF NOT EXISTS search_history_trigger after insert on search_history begin " +
                "delete from search_history where " +
                " ( select count(*) from search_history ) > 10 " +
                "and _id in " +
                "( select _id from search_history order by _id desc limit 10, 1);" +
                "  end;";

        String CREATE_DEEZER_LOCAL_DATA_TABLE_SQL = "CREATE TABLE IF NOT EXISTS deezer_local_data( " +
                "_id integer primary key autoincrement, " +
                "_url text, " +
                "_checksum text, " +
                "_data BLOB" +
                " );";

        db.execSQL(CREATE_SEARCH_HISTORY_TABLE_SQL);
        db.execSQL(CREATE_SEARCH_HISTORY_TRIGGER_SQL);
        db.execSQL(CREATE_DEEZER_LOCAL_DATA_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table and the trigger, then rebuilds the schema, so both cached data and
        // search history are lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS search_history");
        db.execSQL("DROP TABLE IF EXISTS deezer_local_data");
        db.execSQL("DROP TRIGGER IF EXISTS search_history_trigger");
        onCreate(db);
    }

}
