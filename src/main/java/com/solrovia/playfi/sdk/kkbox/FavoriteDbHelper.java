/*
 * Opens the kkbox.db SQLite file and owns the stationfavorite table schema: one row per saved
 * station and user, keyed by an auto-assigned channel_id.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database helper for the KKBox station favorites table.
 */
class FavoriteDbHelper extends SQLiteOpenHelper {
    private final static String DATABASE_NAME = "kkbox.db";
    private final static int DB_VERSION = 3;

    public FavoriteDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // IF NOT EXISTS lets onUpgrade call this again after its drop; station_id is not unique,
        // so one user can hold the same station twice.
        final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS stationfavorite"
                + "( "
                + "channel_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "station_id text not null, "
                + "channel_name text not null, "
                + "channel_category text not null, "
                + "user_id text not null "
                + ");";

        db.execSQL(DATABASE_CREATE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade from any older version discards all stored favorites instead of migrating
        // them.
        db.execSQL("DROP TABLE IF EXISTS stationfavorite");

        onCreate(db);
    }



}
