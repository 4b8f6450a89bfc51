/*
 * Keeps two SQLite tables through QobuzDatabaseHelper: a per-user search history, and stream
 * reports stored one row per QobuzReport. Search history methods open the database lazily, while
 * the report methods and clearSearchHistory use the database field as is, so openDatabase must
 * have run first. getReports instead returns null if it has not. Reports are matched on all twelve
 * columns, which lets insertReport skip exact duplicates and lets deleteReport remove them.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.QobuzReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class QobuzDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Created once in the constructor; openDatabase and close both go through it.
     */
    private final QobuzDatabaseHelper dbHelper;
    /**
     * Projection used by both search history queries; rows are read by column name, not by
     * position.
     */
    private final String[] searchHistoryColumns = {
            "_id",
            "search_term",
            "user_id"
    };
    private final Object lock = new Object();

    public QobuzDataSource (Context context) {
        dbHelper = new QobuzDatabaseHelper(context);
    }

    /**
     * Sets the database field that every query, insert and delete here runs on.
     */
    public void openDatabase() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * A null userID is a no-op; otherwise every history row for that user is removed.
     */
    public void clearSearchHistory(String userID) {
        if (userID != null) {
            database.delete("search_history", "user_id = ? ", new String[]{userID});
        }
    }

    private void deleteSearchTerm(String term) {
        database.delete("search_history", "search_term=?", new String[]{term});
    }

    /**
     * Removes every existing row for this user whose term matches ignoring case, then inserts the
     * new term. For example, with "Bach" stored, adding "bach" deletes the "Bach" row and inserts
     * "bach", so terms added this way stay unique per user regardless of case.
     */
    public void addSearchTerm(String term, String userID){
        if ((term == null) || (userID == null)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("search_term", term);
        contentValues.put("user_id", userID);

            if(database == null) {
                openDatabase();
            }
            Cursor cursor = database.query("search_history", searchHistoryColumns, "user_id = ? ", new String[]{userID}, null, null, null);
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
            // runs and the insert still happens.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String theString = cursor.getString(cursor.getColumnIndex("search_term"));
                if (theString.equalsIgnoreCase(term)) {
                    database.delete("search_history", "_id = ?", new String[]{String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")))});
                }
                cursor.moveToNext();
            }
            cursor.close();
            database.insert("search_history", null, contentValues);
    }

    /**
     * Returns null, not an empty list, for a null userID. Rows are returned in the reverse of the
     * order the query yields them.
     */
    public List<AutoComplete> getSearchHistory(String userID) {
        List<AutoComplete> searchHistory = null;
        if(userID != null) {
            searchHistory = new ArrayList<AutoComplete>();
            if(database == null) {
                openDatabase();
            }
            Cursor cursor = database.query("search_history", searchHistoryColumns, "user_id = ? ", new String[]{userID}, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AutoComplete searchTerm = cursorToAutoComplete(cursor);
                searchHistory.add(searchTerm);
                cursor.moveToNext();
            }
            Collections.reverse(searchHistory);
            // make sure to close the cursor
            cursor.close();
        }
        return searchHistory;
    }

    private AutoComplete cursorToAutoComplete(Cursor cursor) {
        AutoComplete searchItem = new AutoComplete();
        searchItem.setLabel(cursor.getString(cursor.getColumnIndex("search_term")));
        // The row's numeric _id becomes the item's ID as a decimal string.
        searchItem.setID(String.valueOf(cursor.getLong(cursor.getColumnIndex("_id"))));
        return searchItem;
    }

    /**
     * Builds the twelve arguments in the same order as the placeholders in the report where
     * clause. Booleans become "1" or "0" to match how they are stored; for example, online true
     * and sample false give "1" and "0".
     */
    private String[] reportValues(QobuzReport report) {
        String[] values = new String[] {report.getUserId(),
                                        report.getDate(),
                                        String.valueOf(report.getDuration()),
                                        String.valueOf(report.isOnline() ? 1 : 0),
                                        String.valueOf(report.getIntent()),
                                        String.valueOf(report.isSample() ? 1 : 0),
                                        report.getDeviceId(),
                                        report.getTrackId(),
                                        String.valueOf(report.isPurchase() ? 1 : 0),
                                        String.valueOf(report.isLocal() ? 1 : 0),
                                        report.getCredentialId(),
                                        String.valueOf(report.getFormatId())};
        return values;
    }

    /**
     * Built the same way as reportValues, so a report removes every stored row identical to it in
     * all twelve columns. A null report is ignored.
     */
    void deleteReport(QobuzReport report) {
        if (report != null) {
            final String whereClause = "user_id = ? AND date = ? AND duration = ? AND online = ? AND intent = ? AND sample = ? AND device_id = ? "
                    + "AND track_id = ? AND purchase = ? AND local = ? AND credential_id = ? AND format_id = ? ";

            String[] values = new String[] {report.getUserId(),
                    report.getDate(),
                    String.valueOf(report.getDuration()),
                    String.valueOf(report.isOnline() ? 1 : 0),
                    String.valueOf(report.getIntent()),
                    String.valueOf(report.isSample() ? 1 : 0),
                    report.getDeviceId(),
                    report.getTrackId(),
                    String.valueOf(report.isPurchase() ? 1 : 0),
                    String.valueOf(report.isLocal() ? 1 : 0),
                    report.getCredentialId(),
                    String.valueOf(report.getFormatId())};
            database.delete("stream_reporting", whereClause, values);
        }
    }

    /**
     * Returns true only when a new row was written. It returns false for a null report, for a
     * report already stored with identical values, and for an insert that returned -1.
     */
    boolean insertReport(QobuzReport report) {
        boolean isInserted = false;
        if(report != null){
            ContentValues values = new ContentValues();
            values.put("user_id", report.getUserId());
            values.put("date", report.getDate());
            values.put("duration", report.getDuration());
            values.put("online", report.isOnline() ? 1 : 0);
            values.put("intent", report.getIntent());
            values.put("sample", report.isSample() ? 1 : 0);
            values.put("device_id", report.getDeviceId());
            values.put("track_id", report.getTrackId());
            values.put("purchase", report.isPurchase() ? 1 : 0);
            values.put("local", report.isLocal() ? 1 : 0);
            values.put("credential_id", report.getCredentialId());
            values.put("format_id", report.getFormatId());

            final String whereClause = "user_id = ? AND date = ? AND duration = ? AND online = ? AND intent = ? AND sample = ? AND device_id = ? "
                    + "AND track_id = ? AND purchase = ? AND local = ? AND credential_id = ? AND format_id = ? ";
            Cursor c = database.query("stream_reporting", QobuzDatabaseHelper.columnNames, whereClause, reportValues(report), null, null, null, null);
            if (c != null) {
                // An empty match means no identical report exists, so only then is the row
                // inserted.
                if (!c.moveToFirst()) {
                    long insertId = database.insert("stream_reporting", null, values);
                    QobuzLogger.logEvent("QobuzDataSource", "1234  QOBUZ Reporting :  insert = " + insertId);
                    if (insertId != -1) {
                        isInserted = true;
                    }
                }
                c.close();
            }
        }
        return isInserted;
    }

    /**
     * Returns null when the database was never opened, and an empty list when the table has no
     * rows.
     */
    public List<QobuzReport> getReports(){
        List<QobuzReport> qobuzReportList = new ArrayList<QobuzReport>();
        if (database == null) {
            return null;
        }
        Cursor cursor = database.query("stream_reporting", QobuzDatabaseHelper.columnNames, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            QobuzReport report = cursorToReport(cursor);
            qobuzReportList.add(report);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return qobuzReportList;
    }

    /**
     * Reads columns by position, so it relies on QobuzDatabaseHelper.columnNames listing them in
     * this order, from user id at index 0 to format id at index 11. Stored 1 becomes true, and any
     * other value becomes false.
     */
    private QobuzReport cursorToReport(Cursor cursor) {
        QobuzReport reportObj = new QobuzReport();
        reportObj.setUserId(cursor.getString(0));
        reportObj.setDate(cursor.getString(1));
        reportObj.setDuration(cursor.getInt(2));
        reportObj.setOnline(cursor.getInt(3) == 1);
        reportObj.setIntent(cursor.getInt(4));
        reportObj.setSample(cursor.getInt(5) == 1);
        reportObj.setDeviceId(cursor.getString(6));
        reportObj.setTrackId(cursor.getString(7));
        reportObj.setPurchase(cursor.getInt(8) == 1);
        reportObj.setLocal(cursor.getInt(9) == 1);
        reportObj.setCredentialId(cursor.getString(10));
        reportObj.setFormatId(cursor.getInt(11));
        return reportObj;
    }
}
