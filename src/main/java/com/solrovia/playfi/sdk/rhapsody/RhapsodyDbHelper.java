/*
 * Defines the SQLite schema for queued playback reports and opens the database file through
 * Android's SQLiteOpenHelper. That helper calls onCreate the first time the file is opened and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. The column constants are
 * shared with RhapsodyReportStore, which builds its queries, inserts and cursor reads from them,
 * so renaming or reordering a column here changes that class too.
 */
package com.solrovia.playfi.sdk.rhapsody;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class RhapsodyDbHelper extends SQLiteOpenHelper {

    // Defining Table Name
    public static final String TABLE_NAME = "playback_reporting";
    // Defining Table Columns
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_TIER_CODE = "tier_code";
    public static final String COLUMN_REPORTING_TYPE = "reporting_type";
    public static final String COLUMN_TRACK_ID = "track_id";
    public static final String COLUMN_DURATION = "duration";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_FORMAT = "format";
    public static final String COLUMN_BITRATE = "bitrate";
    public static final String COLUMN_SOURCE_ID = "source_id";

    /**
     * Columns returned by the duplicate check in RhapsodyReportStore.saveReport; _id is left out
     * because that check only tests whether a matching row exists.
     */
    public static final String[] SELECTION_COLUMNS = { COLUMN_REPORTING_TYPE,
            COLUMN_USER_ID, COLUMN_TRACK_ID, COLUMN_TIER_CODE,
            COLUMN_DURATION, COLUMN_DATE, COLUMN_FORMAT, COLUMN_BITRATE, COLUMN_SOURCE_ID};

    private static final String DATABASE_NAME = "rhapsodysdk.db";
    /**
     * Raising this number makes onUpgrade run on installs that already have the file.
     */
    private static final int DATABASE_VERSION = 1;

    // Creating table query
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "( "
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_REPORTING_TYPE + " integer, "
            + COLUMN_USER_ID + " text not null, "
            + COLUMN_TRACK_ID + " text not null, "
            + COLUMN_TIER_CODE + " text, "
            + COLUMN_DURATION + " text not null, "
            + COLUMN_DATE + " text not null, "
            + COLUMN_FORMAT + " text not null, "
            + COLUMN_BITRATE + " text not null, "
            + COLUMN_SOURCE_ID + " text );";

    public RhapsodyDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only reporting_type, tier_code and source_id accept null, so inserting null into any
        // other data column fails.
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // An upgrade discards every stored report instead of migrating rows, then recreates the
        // empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
