/*
 * Adds, removes and lists a user's favorite stations in the stationfavorite table. open() must run
 * first, because it sets the database field that every other method uses; called before it, they
 * throw a NullPointerException.
 */
package com.solrovia.playfi.sdk.kkbox;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The Data Source object for Data Access Operations
 */
class KkboxFavoriteDataSource {

    private final FavoriteDbHelper dbHelper;
    /**
     * Order matters: getAllStationFavorites reads indexes 1, 2 and 3 as station_id, channel_name
     * and channel_category.
     */
    private final String[] columns = { "channel_id",
            "station_id", "channel_name", "channel_category",
            "user_id" };

    private SQLiteDatabase database;

    KkboxFavoriteDataSource(Context context) {
        dbHelper = new FavoriteDbHelper(context);
    }

    void open() {
        database = dbHelper.getWritableDatabase();
    }

    boolean createStationFavorite(String stationId, String stationName, String categoryName, String userId) {
        KkboxLog.log("com.solrovia.playfi.kkbox", " KKBoxFavoriteDataSource -  === createStationFavorite in DATA SOURCE  === ");

        ContentValues values = new ContentValues();

        values.put("station_id", stationId);

        values.put("channel_name", stationName);

        // A blank or null category becomes an empty string because the column is not null.
        String categoryNameString = categoryName;
        if (org.apache.commons.lang3.StringUtils.isBlank(categoryName)) {
            categoryNameString = "";
        }

        values.put("channel_category", categoryNameString);

        values.put("user_id", userId);

        // insert returns -1 when the row cannot be written, for example when a not-null value such
        // as stationId is null.
        long insertedRowId = database.insert("stationfavorite", null, values);

        return insertedRowId != -1;


    }

    boolean deleteStationFavorite(String stationId, String userId) {

        // Removes every row that matches both ids, so duplicates go together; returns true when at
        // least one row was removed.
        int deletedStationCount = database.delete("stationfavorite", "station_id = ? AND user_id = ?",
                new String[] { stationId, userId });
        return deletedStationCount > 0;
    }

    /**
     * Maps each favorite station id of the user to its channel name and category.
     */
    HashMap<String, ArrayList<String>> getAllStationFavorites(String userId) {

        Cursor cursor = database.query("stationfavorite", columns, "user_id = ? ", new String[] { userId }, null, null, null);

        // On an empty result the cursor is already after the last row, so the loop is skipped and
        // an empty map is returned.
        cursor.moveToFirst();

        HashMap<String, ArrayList<String>> allStationFavorites = new HashMap<>();
        while (!cursor.isAfterLast()) {
            // Example: row (7, s1, Jazz, Pop, u1) maps s1 to [Jazz, Pop]; a later row with the
            // same station id overwrites the earlier entry.
            allStationFavorites.put(cursor.getString(1), new ArrayList<>(Arrays.asList(cursor.getString(2),
                    cursor.getString(3))));

            KkboxLog.log("com.solrovia.playfi.kkbox", " KKBoxFavoriteDataSource -  ===GET ALL STATION FAVORITE  =======: " +
                    allStationFavorites.toString());
            cursor.moveToNext();
        }
        cursor.close();

        return allStationFavorites;
    }
}
