/*
 * Reads and writes three SQLite tables through TuneInDatabaseHelper: stream_reporting rows built
 * from TuneInReport fields, tunein_local_data recent items and tunein_favorite_data favorites, the
 * last two stored as a guide_id plus Gson JSON bytes. Most methods open the database lazily
 * through openDatabase, but getStreamReports, deleteStreamReport and deleteFavorite work only
 * after an earlier call has opened it. A report is inserted only if no row matches all seven of
 * its fields, and it is deleted by the same seven-field match. Storing local data replaces a row
 * with the same guide id, while adding a favorite that already exists returns -1. Both list
 * readers reverse the query order before returning.
 */
package com.solrovia.playfi.sdk.tunein;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class for database operations
 */

class TuneInDataSource {

    /**
     * Projection for the duplicate scans in storeLocalData and addToFavorites; only guide_id is
     * read from it.
     */
    private final String[] dataColumns = {"_id", "guide_id", "data"};
    private final TuneInDatabaseHelper dbHelper;

    /**
     * Null until openDatabase runs; the lazy-opening methods test this field to decide whether to
     * open.
     */
    private SQLiteDatabase database;

    public TuneInDataSource(Context context) {
        dbHelper = new TuneInDatabaseHelper(context);
    }

    /**
     * Order must match the seven placeholders in the stream_reporting where clause. A null user
     * name or message becomes "" so it matches a stored NULL through IFNULL(..., ''), and error
     * becomes "1" or "0" as it is stored.
     */
    private String[] getSelectionArgs(TuneInReport report) {

        return new String[]{report.getGuideId(),
                report.getStreamId(),
                report.getItemToken(),
                String.valueOf(report.getListenId()),
                StringUtils.defaultString(report.getUserName()),
                String.valueOf(report.isError() ? 1 : 0),
                StringUtils.defaultString(report.getMessage())};
    }

    /**
     * Delegates to the helper, which closes the database it opened.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Function returns list of stored TUNEIN Stream reports
     */
    public List<TuneInReport> getStreamReports() {

        List<TuneInReport> mTuneInReportList = new ArrayList<>();

        // Unlike the other readers, this one does not open the database and returns null rather
        // than an empty list when it is not open yet.
        if (database == null) {
            return null;
        }

        // No selection, so every row is returned; readStreamReport reads columns by index, so the
        // order of REPORT_COLUMNS matters.
        Cursor cursor = database.query("stream_reporting",
                TuneInDatabaseHelper.REPORT_COLUMNS, null, null, null, null, null);
        // On an empty table isAfterLast is already true here, so the loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            TuneInReport TuneInReport = readStreamReport(cursor);
            mTuneInReportList.add(TuneInReport);
            cursor.moveToNext();
        }
        cursor.close();

        return mTuneInReportList;
    }

    /**
     * Retrieve list of recently played tracks from local DB
     *
     * @return {@link RecentDataSet}
     */
    RecentDataSet getLocalData() {

        List<Child> trackList = new ArrayList<>();
        if (database == null) {
            openDatabase();
        }

        // If opening failed to leave an open database, the result is an empty set.
        if (database.isOpen()) {

            Cursor cursor = database.query("tunein_local_data", TuneInDatabaseHelper.DATA_COLUMNS,
                    null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    // Bytes are decoded with the platform default charset, the same charset
                    // getBytes uses when storeLocalData writes them.
                    byte[] model = cursor.getBlob(cursor.getColumnIndex("data"));
                    String jsonString = new String(model);
                    Gson gson = new Gson();
                    // A row that fails to read or parse is printed and skipped, so one bad row
                    // does not stop the rest.
                    Child child = gson.fromJson(jsonString,
                            new ChildListLoader(this).getType());
                    trackList.add(child);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

            //Show recent data in proper order
            Collections.reverse(trackList);
            cursor.close();
        }

        // Never null; the list is empty when the table is empty or the database is not open.
        return new RecentDataSet(trackList);
    }

    /**
     * Opens a Data Base for store data
     */
    public void openDatabase() {

        // Creates or upgrades the database through the helper if needed, and can throw if it
        // cannot be opened.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Stores TUNEIN report locally.
     *
     * @param report Metadata and details related to the track being reported.
     * @return boolean - TRUE if the report was successfully saved, otherwise FALSE
     */
    boolean addStreamReport(TuneInReport report) {

        if (database == null) {
            openDatabase();
        }

        // Stays false for a null report, a duplicate row or a failed insert.
        boolean result = false;

        if (report != null) {
            ContentValues values = new ContentValues();

            values.put("guide_id", report.getGuideId());
            values.put("stream_id", report.getStreamId());
            values.put("item_token", report.getItemToken());
            // The long is stored as text, for example 42 becomes "42", which is how
            // getSelectionArgs and deleteStreamReport compare it.
            values.put("listen_id", String.valueOf(report.getListenId()));
            values.put("user_name", report.getUserName());
            values.put("error", report.isError() ? 1 : 0);
            values.put("message", report.getMessage());

            // Looks for an identical stored report first, so the same report added twice gives one
            // row and false on the second call.
            Cursor cursor = database.query("stream_reporting",
                    TuneInDatabaseHelper.REPORT_COLUMNS,
                    "guide_id = ? AND stream_id = ? AND item_token = ? AND listen_id = ? AND IFNULL(user_name, '') = ? AND error = ? AND IFNULL(message, '') = ? ",
                    getSelectionArgs(report), null, null, null, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    // insert returns the new row id, or -1 on failure.
                    long insert = database.insert("stream_reporting", null, values);
                    TuneInLogger.logMessage("TuneInDataSource", "TUNEIN Reporting :  insert = " + insert);
                    result = insert != -1;
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Retrieve list of favorite items from local DB
     *
     * @return list of {@link Child}
     */
    List<Child> getFavorites() {

        List<Child> trackList = new ArrayList<>();
        if (database == null) {
            openDatabase();
        }

        // Same read path as getLocalData, but on the favorites table and with ChildListPager's
        // type.
        if (database.isOpen()) {

            Cursor cursor = database.query("tunein_favorite_data", TuneInDatabaseHelper.DATA_COLUMNS,
                    null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    byte[] model = cursor.getBlob(cursor.getColumnIndex("data"));
                    String jsonString = new String(model);
                    Gson gson = new Gson();
                    Child child = gson.fromJson(jsonString,
                            new ChildListPager(this).getType());
                    trackList.add(child);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }

            //Show favorites in proper order
            Collections.reverse(trackList);
            cursor.close();
        }

        // Newest inserted favorites come first, assuming the query returns rows in insertion
        // order.
        return trackList;
    }

    /**
     * Deletes stored TUNEIN report
     */
    void deleteStreamReport(TuneInReport report) {

        // A null report is ignored; the database must already be open.
        if (report != null) {

            String guideId = report.getGuideId();
            String streamId = report.getStreamId();
            String itemToken = report.getItemToken();
            String listenId = String.valueOf(report.getListenId());
            String userName = StringUtils.defaultString(report.getUserName());
            String error = String.valueOf(report.isError() ? 1 : 0);
            String message = StringUtils.defaultString(report.getMessage());

            // Deletes every row matching all seven fields, with null user name and message matched
            // as "" as in addStreamReport.
            database.delete(
                    "stream_reporting",
                    "guide_id = ? AND stream_id = ? AND item_token = ? AND listen_id = ? AND IFNULL(user_name, '') = ? AND error = ? AND IFNULL(message, '') = ? ",
                    new String[]{guideId, streamId, itemToken, listenId, userName, error, message});
        }
    }

    /**
     * Store Track in local DB
     */
    long storeLocalData(String guideId, Object mData) {

        // Returns 0, not a row id, when guideId is empty or mData is null.
        if (!StringUtils.isNotEmpty(guideId) || mData == null) {
            return 0;
        }

        //Open database if not opened yet
        if (database == null) {
            openDatabase();
        }

        // Scans every stored row; a guide_id equal to guideId ignoring case triggers
        // deleteLocalData with the new guideId, so the item is re-inserted below as the latest
        // row.
        Cursor cursor = database.query("tunein_local_data", dataColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String itemId = cursor.getString(cursor.getColumnIndex("guide_id"));
            if (itemId.equalsIgnoreCase(guideId)) {
                deleteLocalData(guideId);
            }
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        //If database is open add data in Local database
        if (database.isOpen()) {

            ContentValues values = new ContentValues();
            values.put("guide_id", guideId);
            // Any object is serialized to Gson JSON and stored as bytes in the default charset.
            values.put("data", new Gson().toJson(mData).getBytes());
            long insertId = database.insert("tunein_local_data", null, values);
            TuneInLogger.logMessage("TUNEIN", "storeDataLocally: INSERT " + insertId);
            // Row id of the new row, or -1 if the insert failed.
            return insertId;
        }

        // Reached only when the database is not open after the scan.
        return 0;
    }

    /**
     * Read stream report from {@link Cursor}
     *
     * @param cursor cursor positioned on a stream report row
     * @return TuneInReport object.
     */
    private TuneInReport readStreamReport(Cursor cursor) {

        TuneInReport report = new TuneInReport();

        // Indexes 0 to 6 rely on REPORT_COLUMNS listing guide_id, stream_id, item_token,
        // listen_id, user_name, error and message in this order.
        report.setGuideId(cursor.getString(0));
        report.setStreamId(cursor.getString(1));
        report.setItemToken(cursor.getString(2));
        // listen_id is stored as text, so it is parsed back; a non-numeric value throws
        // NumberFormatException.
        report.setListenId(Long.valueOf(cursor.getString(3)));
        report.setUserName(cursor.getString(4));
        // Stored as 1 or 0; any other value reads as false.
        report.setError(cursor.getInt(5) == 1);
        report.setMessage(cursor.getString(6));

        return report;
    }

    /**
     * Store Track in local DB as a Favorite item
     */
    long addToFavorites(String guideId, Object mData) {

        // Returns 0 when guideId is empty or mData is null.
        if (!StringUtils.isNotEmpty(guideId) || mData == null) {
            return 0;
        }

        //Open database if not opened yet
        if (database == null) {
            openDatabase();
        }

        // Unlike storeLocalData, an existing guide id, compared ignoring case, is kept and the new
        // item is rejected.
        Cursor cursor = database.query("tunein_favorite_data", dataColumns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String itemId = cursor.getString(cursor.getColumnIndex("guide_id"));
            if (itemId.equalsIgnoreCase(guideId)) {
                // Closed here because the early return skips the close below.
                cursor.close();
                // Same value insert returns on failure, so -1 alone does not say which case
                // happened.
                return -1;
            }
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        //If database is open add data in Local database
        if (database.isOpen()) {

            ContentValues values = new ContentValues();
            values.put("guide_id", guideId);
            values.put("data", new Gson().toJson(mData).getBytes());
            long insertId = database.insert("tunein_favorite_data", null, values);
            TuneInLogger.logMessage("TUNEIN", "addToFavorite: INSERT " + insertId);
            return insertId;
        }

        return 0;
    }

    /**
     * Delete particular track from Local database
     */
    private void deleteLocalData(String guideId) {

        // Matches guide_id exactly through a bound parameter and removes every such row.
        database.delete("tunein_local_data",
                "guide_id=?",
                new String[]{guideId});
    }

    /**
     * Delete particular track from favorites
     */
    protected void deleteFavorite(String itemId) {
        // Expects the database to be open already; removes every favorite row with this guide id.
        database.delete("tunein_favorite_data",
                "guide_id=?",
                new String[]{itemId});
    }
}
