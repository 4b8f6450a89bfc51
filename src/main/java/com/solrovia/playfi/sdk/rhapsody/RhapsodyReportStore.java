/*
 * Persists playback reports in the table defined by RhapsodyDbHelper and reads them back. open
 * must run before saveReport, deleteReport or getAllReports, because they use the database field
 * it assigns; close releases the helper's connection. saveReport first queries for a row matching
 * all nine report fields and inserts only when none exists, so saving an identical report again
 * keeps one row. deleteReport removes every row that matches a report's type, user and track. Both
 * build their WHERE clauses with buildSelection, which turns null fields into IS NULL tests.
 */
package com.solrovia.playfi.sdk.rhapsody;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class RhapsodyReportStore {
    // Database fields
    private final String[] columnNames = {RhapsodyDbHelper.COLUMN_ID, RhapsodyDbHelper.COLUMN_REPORTING_TYPE,
            RhapsodyDbHelper.COLUMN_USER_ID, RhapsodyDbHelper.COLUMN_TRACK_ID, RhapsodyDbHelper.COLUMN_TIER_CODE,
            RhapsodyDbHelper.COLUMN_DURATION, RhapsodyDbHelper.COLUMN_DATE, RhapsodyDbHelper.COLUMN_FORMAT,
            RhapsodyDbHelper.COLUMN_BITRATE, RhapsodyDbHelper.COLUMN_SOURCE_ID};

    /**
     * Null until open runs.
     */
    private SQLiteDatabase database;
    private final RhapsodyDbHelper dbHelper;

    public RhapsodyReportStore(Context context) {
        dbHelper = new RhapsodyDbHelper(context);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Matches on reporting type, user and track only, so every stored row for that combination is
     * removed, whatever its date, duration or format.
     */
    boolean deleteReport(RhapsodyReport report) {
        if (report != null) {

            // A report with no reporting type throws NullPointerException here. The ordinal is
            // passed as text, and the integer affinity of reporting_type makes "2" match a stored
            // 2.
            int reportingEnumIndex = report.getReportingType().ordinal();
            String userId = report.getUserId();
            String trackId = report.getTrackId();

            List<String> deleteArgs = new ArrayList<>();
            String selection = buildSelection(new String[]{RhapsodyDbHelper.COLUMN_REPORTING_TYPE,
                    RhapsodyDbHelper.COLUMN_USER_ID, RhapsodyDbHelper.COLUMN_TRACK_ID},
                    new String[]{"" + reportingEnumIndex, userId, trackId}, deleteArgs);
            long affectedRows = database.delete(RhapsodyDbHelper.TABLE_NAME, selection,
                    deleteArgs.toArray(new String[0]));
            return affectedRows != -1;
        }
        return false;
    }

    public void open() {
        // On the first call this creates the file, and through RhapsodyDbHelper.onCreate the
        // table.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Values for the nine columns compared in saveReport, null where the field is null; both must
     * list the columns in the same order.
     */
    private String[] buildSelectionArgs(RhapsodyReport report) {
        return new String[]{String.valueOf(report.getReportingType().ordinal()), report.getUserId(), report.getTrackId(),
                report.getTierCode(), report.getDuration(),
                report.getDate(), report.getFormat(),
                report.getBitrate(), report.getSourceId()
        };
    }

    /**
     * Example: columns {a, b} with values {"1", null} give "a = ? AND b IS NULL" and add only "1"
     * to args. SQL "= NULL" never matches, which is why null needs IS NULL.
     */
    private static String buildSelection(String[] columns, String[] values, List<String> args) {
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                selection.append(" AND ");
            }
            if (values[i] == null) {
                selection.append(columns[i]).append(" IS NULL");
            } else {
                selection.append(columns[i]).append(" = ?");
                // Args grow only for non-null values, so their count and order line up with the
                // "?" placeholders.
                args.add(values[i]);
            }
        }
        return selection.toString();
    }

    public boolean saveReport(RhapsodyReport report) {
        // First make sure to not put duplicate reports in the database
        boolean success = false;
        if (report != null) {
            ContentValues values = new ContentValues();
            values.put(RhapsodyDbHelper.COLUMN_REPORTING_TYPE, report.getReportingType().ordinal());
            values.put(RhapsodyDbHelper.COLUMN_USER_ID, report.getUserId());
            values.put(RhapsodyDbHelper.COLUMN_TRACK_ID, report.getTrackId());
            values.put(RhapsodyDbHelper.COLUMN_TIER_CODE, report.getTierCode());
            values.put(RhapsodyDbHelper.COLUMN_DURATION, report.getDuration());
            values.put(RhapsodyDbHelper.COLUMN_DATE, report.getDate());
            values.put(RhapsodyDbHelper.COLUMN_FORMAT, report.getFormat());
            values.put(RhapsodyDbHelper.COLUMN_BITRATE, report.getBitrate());
            values.put(RhapsodyDbHelper.COLUMN_SOURCE_ID, report.getSourceId());

            List<String> selectionArgs = new ArrayList<>();
            String selection = buildSelection(new String[]{RhapsodyDbHelper.COLUMN_REPORTING_TYPE,
                    RhapsodyDbHelper.COLUMN_USER_ID, RhapsodyDbHelper.COLUMN_TRACK_ID,
                    RhapsodyDbHelper.COLUMN_TIER_CODE, RhapsodyDbHelper.COLUMN_DURATION,
                    RhapsodyDbHelper.COLUMN_DATE, RhapsodyDbHelper.COLUMN_FORMAT,
                    RhapsodyDbHelper.COLUMN_BITRATE, RhapsodyDbHelper.COLUMN_SOURCE_ID},
                    buildSelectionArgs(report), selectionArgs);
            // Looks for a row identical in all nine fields before inserting.
            Cursor existing = database.query(RhapsodyDbHelper.TABLE_NAME, RhapsodyDbHelper.SELECTION_COLUMNS,
                    selection, selectionArgs.toArray(new String[0]), null, null, null, null);

            // Short-circuit order: success is true when the cursor is null, when a matching row
            // already exists (insert is skipped), or when insert returns a row id other than -1.
            if (existing == null || existing.moveToFirst() || database.insert(RhapsodyDbHelper.TABLE_NAME, null, values) != -1) {
                success = true;
            }

            if (existing != null) {
                existing.close();
            }
        }

        return success;
    }

    public List<RhapsodyReport> getAllReports() {
        List<RhapsodyReport> reports = new ArrayList<>();

        if (database == null) {
            // Returns null rather than an empty list when open has not run, so callers must handle
            // both results.
            return null;
        }
        Cursor cursor = database.query(RhapsodyDbHelper.TABLE_NAME,
                columnNames, null, null, null, null, null);

        // On an empty table, isAfterLast is already true, so the loop body never runs and an empty
        // list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            RhapsodyReport report = readReport(cursor);
            reports.add(report);
            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();
        return reports;
    }

    private RhapsodyReport readReport(Cursor cursor) {
        RhapsodyReport report = new RhapsodyReport();
        // fromIndex reverses the ordinal written by saveReport.
        report.setReportingType(RhapsodyConstants.PlayEvent.fromIndex(cursor.getInt(1)));
        report.setUserId(cursor.getString(2));
        report.setTrackId(cursor.getString(3));
        report.setTierCode(cursor.getString(4));
        report.setDuration(cursor.getString(5));
        report.setDate(cursor.getString(6));
        report.setFormat(cursor.getString(7));
        report.setBitrate(cursor.getString(8));
        // A null source_id column comes back as "" through setSourceId.
        report.setSourceId(cursor.getString(9));
        return report;
    }
}
