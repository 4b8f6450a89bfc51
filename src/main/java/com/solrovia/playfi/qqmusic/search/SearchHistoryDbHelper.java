/*
 * Creates and upgrades the SQLite table that stores QQ Music search terms, with an id, the term
 * text and a user id column. An insert trigger caps the table at ten rows.
 */
package com.solrovia.playfi.qqmusic.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "qqmusic.db";
    private static final int DATABASE_VERSION = 2;
    public static final String SEARCH_TERM = "search_term";
    public static final String TABLE_SEARCH_HISTORY = "search_history";
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + "( _id integer primary key autoincrement, "
                                                        + SEARCH_TERM + " text, user_id text );";

    public SearchHistoryDbHelper(android.content.Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * After each insert, once there are more than ten rows, the trigger deletes the row at offset
     * ten in descending id order. For example, with ids 1 to 11, that row is id 1, which leaves
     * the ten newest. Each insert removes at most one row.
     */
    private static final String createTriggerQuery = "CREATE TRIGGER IF NOT EXISTS search_history_trigger after insert on search_history " +
                                                    "begin " +
                                                    "delete from search_history where  " +
                                                    "( select count(*) from search_history ) > 10 " +
                                                    "and _id in ( select _id " +
                                                        "from search_history " +
                                                        "order by _id desc limit 10, 1); " +
                                                    " end;";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        db.execSQL(createTriggerQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int from, int to) {

        // An upgrade drops the table and trigger and builds them again, so the stored search
        // history is lost whatever the old and new versions are.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_HISTORY);

        db.execSQL("DROP TRIGGER IF EXISTS " + "search_history_trigger");

        onCreate(db);

    }
}
