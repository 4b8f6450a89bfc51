/*
 * Persists playback reports and per-user search history in the database owned by
 * AmazonDatabaseHelper. openDatabase must run before the report methods and clearSearchHistory,
 * because they use the database field without opening it, and getReports returns null while it is
 * unset. The search-history read and add methods open the database on demand. Reports have no key
 * of their own: a stored report is matched by all seven column values, which is how saveReport
 * skips duplicates and deleteReport finds its row. close releases the helper's connection.
 */
package com.solrovia.playfi.sdk.amazon;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AmazonLocalStore {

    /**
     * readReport reads by position from this list, so index 0 is _id and the report fields start
     * at index 1.
     */
    private final String[] playbackColumns = { "_id", "reporting_type", "playback_reason", "track_position", "wall_clock_time", "track_definition_path", "playback_event_controller", "playback_delay" };
    private final String[] searchColumns = { "_id", "search_term", "user_id" };


    private final AmazonDatabaseHelper dbHelper;
    /**
     * Stays null until openDatabase runs, directly or from a search-history method; every query
     * here goes through it.
     */
    private SQLiteDatabase database;

    public AmazonLocalStore(Context context) {
        dbHelper = new AmazonDatabaseHelper(context);
    }

    public void close() {
        dbHelper.close();
    }


    void deleteReport(AmazonReport report) {
        if(report != null) {

            String reportingType = String.valueOf(report.getReportingEnum().getCode());
            String playbackReason = String.valueOf(report.getPlaybackReason().getCode());
            String trackPosition = report.getTrackPosition();
            String wallClockTime = report.getWallClockTime();
            String trackDefinitionPath = report.getPath();
            String playbackEventController = report.getPlaybackEventController();
            String playbackDelay = report.getPlaybackDelay();

            // Every column must match, so a row that differs in any stored text is kept, and all
            // identical rows are removed together. The args below follow this clause's order,
            // which puts playback_delay before playback_event_controller, unlike reportArgs.
            String clause = "reporting_type = ? AND playback_reason = ? AND track_position = ? AND wall_clock_time = ? AND track_definition_path = ? AND playback_delay = ? AND playback_event_controller = ? ";

            String[] args = new String[] {
                    reportingType,
                    playbackReason,
                    trackPosition,
                    wallClockTime,
                    trackDefinitionPath,
                    playbackDelay,
                    playbackEventController
            };

            database.delete("playback_reporting", clause, args);

        }
    }

    public void openDatabase() {
        database = dbHelper.getWritableDatabase();

    }

    /**
     * Builds the seven values in the column order of saveReport's query. The reporting type and
     * reason are passed as the decimal text of their enum codes, because query arguments are
     * strings.
     */
    private String[] reportArgs(AmazonReport report){

        String[] args = new String[]{
                String.valueOf(report.getReportingEnum().getCode()),
                String.valueOf(report.getPlaybackReason().getCode()),
                report.getTrackPosition(),
                report.getWallClockTime(),
                report.getPath(),
                report.getPlaybackEventController(),
                report.getPlaybackDelay()
        };

        return args;
    }

    /**
     * Inserts the report unless an identical row already exists. Returns true only when a new row
     * was written; a null report returns false.
     */
    public boolean saveReport(AmazonReport report) {
        boolean added = false;

        if(report != null) {

            ContentValues values = new ContentValues();
            values.put("reporting_type", report.getReportingEnum().getCode());
            values.put("playback_reason", report.getPlaybackReason().getCode());
            values.put("track_position", report.getTrackPosition());
            values.put("wall_clock_time", report.getWallClockTime());
            values.put("track_definition_path", report.getPath());
            values.put("playback_event_controller", report.getPlaybackEventController());
            values.put("playback_delay", report.getPlaybackDelay());

            // A null field returns false before any query or insert, which keeps every not-null
            // column filled.
            String[] args = reportArgs(report);
            for (String arg : args) {
                if (arg == null) {
                    return false;
                }
            }
            Cursor cursor = database.query("playback_reporting", AmazonDatabaseHelper.reportColumns,
                    "reporting_type = ? AND playback_reason = ? AND track_position = ? AND wall_clock_time = ? AND track_definition_path = ? AND playback_event_controller = ? AND playback_delay = ? ",
                    args, null, null, null, null);
            if(cursor != null) {
                // A first row means an identical report is already stored, so the insert is
                // skipped and false is returned.
                if(cursor.getCount() < 0 || cursor.moveToFirst()) {
                    added = false;
                } else {
                    // insert returns -1 on failure, which leaves added false.
                    long id = database.insert("playback_reporting", null, values);
                    if(id != -1){
                        added = true;
                    }
                }
                cursor.close();
            }
        }

        return added;
    }

    // Loads all stored playback reports; returns null if the database is not open.
    public List<AmazonReport> getReports() {
        List<AmazonReport> results = new ArrayList<>();
        if (database == null) return null;

        Cursor cursor = database.query("playback_reporting",
                playbackColumns, null, null, null, null, null);
        if(cursor != null) {
            if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    AmazonReport report = readReport(cursor);
                    if(report != null){
                        results.add(report);
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return results;
    }

    private void deleteSearchTerm(String searchTerm) {
        database.delete("search_history", "search_term=?", new String[] {searchTerm} );
    }

    /**
     * Expects a cursor built with playbackColumns. The integer codes in columns 1 and 2 are turned
     * back into enums with fromCode.
     */
    private AmazonReport readReport(Cursor cursor) {
        AmazonReport report = new AmazonReport();
        report.setReportingEnum(TransportCommand.fromCode(cursor.getInt(1)));
        report.setPlaybackReason(PlayChangeReason.fromCode(cursor.getInt(2)));
        report.setTrackPosition(cursor.getString(3));
        report.setWallClockTime(cursor.getString(4));
        report.setPath(cursor.getString(5));
        report.setPlaybackEventController(cursor.getString(6));
        report.setPlaybackDelay(cursor.getString(7));

        return report;
    }

    /**
     * Returns null for a null user. Otherwise it returns that user's terms, or an empty list if
     * there are none, reversed from the order the query returned them.
     */
    public List<SearchTerm> getSearchHistory(String userId){

        if(userId != null){
            List<SearchTerm> results = new ArrayList<>();

            if(database == null){
                openDatabase();
            }

            Cursor cursor = database.query("search_history", searchColumns, "user_id = ? ", new String[]{userId}, null, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0 && cursor.moveToFirst()){
                    while (!cursor.isAfterLast()) {
                        SearchTerm searchTerm = readSearchTerm(cursor);
                        if (searchTerm != null) {
                            results.add(searchTerm);
                        }
                        cursor.moveToNext();
                    }
                    // newest entries first
                    Collections.reverse(results);
                }
                cursor.close();
            }

            return results;
        }
        return null;
    }

    /**
     * Moves a term to the newest position: each stored entry of this user that equals it, ignoring
     * case, is deleted, then the term is inserted as given. Example: with Jazz stored, adding jazz
     * removes Jazz and stores jazz. Does nothing if either argument is null.
     */
    public void addSearchTerm(String searchTerm, String userId){

        if(searchTerm != null && userId != null){

            ContentValues values = new ContentValues();
            values.put("search_term", searchTerm);
            values.put("user_id", userId);

            if(database == null){
                openDatabase();
            }

            Cursor cursor = database.query("search_history", searchColumns, "user_id = ? ", new String[]{userId}, null, null, null);
            if(cursor != null) {
                if(cursor.getCount() > 0 && cursor.moveToFirst()){
                    while (!cursor.isAfterLast()) {
                        int index = cursor.getColumnIndex("search_term");
                        String _term = cursor.getString(index);
                        if(_term.equalsIgnoreCase(searchTerm)){
                            // The deletion matches the stored text exactly and is not filtered by
                            // user_id, so equal entries under other users are removed as well.
                            deleteSearchTerm(_term);
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                // The insert runs only when the query returned a cursor; the table trigger then
                // trims the oldest row beyond 10.
                database.insert("search_history", null, values);
            }
        }
    }

    private SearchTerm readSearchTerm(Cursor cursor) {
        String _term = cursor.getString(cursor.getColumnIndex("search_term"));
        SearchTerm searchTerm = new SearchTerm();
        searchTerm.setTerm(_term);
        return searchTerm;
    }

    /**
     * Uses the database field directly, so openDatabase or a search-history method must have run
     * first.
     */
    public void clearSearchHistory(String userId){
        if(userId != null) database.delete("search_history", "user_id = ? ", new String[]{userId});
    }
}
