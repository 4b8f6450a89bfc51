/*
 * Opens a local SQLite database that holds a search history capped by a trigger and a stream
 * reporting table. SQLiteOpenHelper runs onCreate on first open and onUpgrade when the stored
 * version is lower than DATABASE_VERSION.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class QobuzDatabaseHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME   = "qobuz.db";
    private static final int DATABASE_VERSION   = 3;
    /**
     * Matches the stream_reporting columns other than _id, in the same order as its CREATE TABLE
     * statement.
     */
    public static final String[] columnNames = new String[] {"user_id", "date", "duration", "online", "intent", "sample", "device_id", "track_id", "purchase", "local", "credential_id", "format_id"};

    QobuzDatabaseHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The trigger created below runs after each insert. Once the table holds more than 10
        // rows, it deletes the row at offset 10 in newest-first _id order; with ids 1 to 11, for
        // example, it removes id 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history( _id integer primary key autoincrement, search_term text, user_id text );");
        db.execSQL("CREATE TABLE IF NOT EXISTS stream_reporting( _id integer primary key autoincrement, user_id text not null, date text not null, duration text not null,  online integer, intent integer, sample text not null, device_id text not null, track_id text not null, purchase integer, local integer, credential_id text not null, format_id text not null );");
        // Keeps only the 10 most recent search terms
        db.execSQL("CREATE TRIGGER IF NOT EXISTS search_history_trigger after insert on search_history begin delete from search_history where " +
                " ( select count(*) from search_history ) > 10 and _id in ( select _id from search_history order by _id desc limit 10, 1); " +
                " end;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int k, int v) {
        // Any upgrade drops both tables and the trigger, which loses every stored row, and then
        // rebuilds them through onCreate; neither version argument is read.
        db.execSQL("DROP TABLE IF EXISTS search_history");
        db.execSQL("DROP TABLE IF EXISTS stream_reporting");
        db.execSQL("DROP TRIGGER IF EXISTS search_history_trigger");
        onCreate(db);
    }
}
