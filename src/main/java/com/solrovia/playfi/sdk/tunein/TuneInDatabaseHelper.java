/*
 * Creates and versions the SQLite database that holds TuneIn stream reports, locally stored
 * station data and favorites. onCreate builds three tables keyed by an autoincrement _id, plus a
 * trigger that trims favorites on each insert. onUpgrade wipes everything and calls onCreate
 * again.
 */
package com.solrovia.playfi.sdk.tunein;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * This class is part of the internal PlayFi implementation, and should not be directly accessed
 * by application level code.
 * <p>
 * This class implements a {@link SQLiteOpenHelper} to interface with the TuneIn database.
 */

class TuneInDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Column names of stream_reporting in table order, leaving out _id.
     */
    static final String[] REPORT_COLUMNS = {"guide_id", "stream_id", "item_token", "listen_id", "user_name", "error", "message"};
    /**
     * Column names shared by tunein_local_data and tunein_favorite_data, leaving out _id.
     */
    static final String[] DATA_COLUMNS = {"guide_id", "data"};

    TuneInDatabaseHelper(final Context context) {
        // Opens tunein.db at version 2 with the default cursor factory; raising the version makes
        // onUpgrade run on devices that already have the file.
        super(context, "tunein.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column but error is NOT NULL, so an insert that leaves any of them out fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS stream_reporting( " +
                "_id integer primary key autoincrement, " +
                "guide_id text not null, " +
                "stream_id text not null, " +
                "item_token text not null,  " +
                "listen_id text not null, " +
                "user_name text not null, " +
                "error integer, " +
                "message text not null  " +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS tunein_local_data( " +
                "_id integer primary key autoincrement, " +
                "guide_id text not null, " +
                "data BLOB );");
        // Same layout as tunein_local_data; the trigger below caps its row count.
        db.execSQL("CREATE TABLE IF NOT EXISTS tunein_favorite_data( " +
                "_id integer primary key autoincrement, " +
                "guide_id text not null, " +
                "data BLOB );");
        // Keeps only the newest 100 favorites
        db.execSQL("CREATE TRIGGER IF NOT EXISTS favorite_list_trigger after insert on tunein_favorite_data begin " +
                "delete from tunein_favorite_data where  ( select count(*) from tunein_favorite_data ) > 100 and _id in ( select _id from tunein_favorite_data order by _id desc limit 100, 1);" +
                "  end;");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version change throws away all stored reports, local data and favorites instead of
        // migrating them.
        db.execSQL("DROP TABLE IF EXISTS stream_reporting");
        db.execSQL("DROP TABLE IF EXISTS tunein_local_data");
        db.execSQL("DROP TABLE IF EXISTS tunein_favorite_data");
        db.execSQL("DROP TABLE IF EXISTS favorite_list_trigger");
        // Rebuilds the schema; SQLite drops a table's triggers along with the table, so
        // favorite_list_trigger is created again here too.
        onCreate(db);
    }


}
