/*
 * Owns the SQLite schema of amazonsdk.db: a playback_reporting table for stored playback reports
 * and a search_history table capped by a trigger. SQLiteOpenHelper calls onCreate for a new file
 * and onUpgrade when the stored version is older than 3. An upgrade discards every row and
 * rebuilds the schema.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AmazonDatabaseHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "amazonsdk.db";
    private final static int DATABASE_VERSION = 3;

    /**
     * Lists the seven report columns without _id. AmazonLocalStore passes it to its duplicate
     * check, which only tests whether a matching row exists.
     */
    public static final String[] reportColumns = { "reporting_type", "playback_reason", "track_position", "wall_clock_time", "track_definition_path", "playback_event_controller", "playback_delay" };

    AmazonDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS playback_reporting(" +
                " _id integer primary key autoincrement," +
                " reporting_type integer," +
                " playback_reason integer," +
                " track_position text not null," +
                " wall_clock_time text not null," +
                " track_definition_path text not null," +
                " playback_event_controller text not null," +
                " playback_delay text not null" + " );");

        database.execSQL("CREATE TABLE IF NOT EXISTS search_history(" +
                " _id integer primary key autoincrement," +
                " search_term text," +
                " user_id text" + " );");

        // After each insert, if the table holds more than 10 rows, this deletes the row at offset
        // 10 in descending _id order, which is the 11th newest. Example: with _id 1..11 present,
        // _id 1 is removed, leaving 10 rows. The count is table-wide, not per user_id.
        database.execSQL("CREATE TRIGGER IF NOT EXISTS search_history_trigger" +
                " after insert on search_history begin delete from search_history where " +
                " ( select count(*) from search_history ) > 10 and _id in ( select _id from search_history order by _id desc limit 10, 1);" +
                "  end;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Drop the tables
        database.execSQL("DROP TABLE IF EXISTS playback_reporting");
        database.execSQL("DROP TABLE IF EXISTS search_history");
        database.execSQL("DROP TRIGGER IF EXISTS search_history_trigger");
        // Recreate the tables
        onCreate(database);
    }
}
