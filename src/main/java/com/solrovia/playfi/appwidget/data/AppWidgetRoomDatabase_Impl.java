/*
 * Concrete widget database. It creates the DAO on first request, tracks changes to
 * appwidget_table, and builds the SQLite open helper around AppWidgetDatabaseCallback at schema
 * version 1. clearAllTables empties the table, then checkpoints the write-ahead log and vacuums.
 * callbacks() and onOpened() let the callback reach RoomDatabase state.
 */
package com.solrovia.playfi.appwidget.data;

public final class AppWidgetRoomDatabase_Impl extends AppWidgetRoomDatabase {
    private volatile AppWidgetDao _appWidgetDao;

    @Override
    public AppWidgetDao getAppWidgetDao() {
        // Same double check as AppWidgetRoomDatabase.getInstance, but this one locks on this
        // database object.
        if (_appWidgetDao != null) {
            return _appWidgetDao;
        } else {
            synchronized(this) {
                if(_appWidgetDao == null) {
                    _appWidgetDao = new AppWidgetDaoImpl(this);
                }
                return _appWidgetDao;
            }
        }
    }

    @Override
    protected androidx.room.InvalidationTracker createInvalidationTracker() {
        return new androidx.room.InvalidationTracker(this, "appwidget_table");
    }

    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // Version 1 and the first hash are checked against the database file when it opens; the
        // first hash must match the one createAllTables writes.
        androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new AppWidgetDatabaseCallback(this, 1), "cb5a0f12c1932ff135eeb8505dfff11d", "7bf5ad9a3ded783015ad3cdd41eab5f0");
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _builder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        return configuration.sqliteOpenHelperFactory.create(_builder.build());
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `appwidget_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction whether the delete succeeded or not; the full checkpoint
            // writes the log back into the main file before VACUUM compacts it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it runs only when none is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /** RoomDatabase's callbacks, for the open helper delegate of this package. */
    java.util.List<androidx.room.RoomDatabase.Callback> callbacks() {
        return mCallbacks;
    }

    /** Called by the open helper delegate once the database is open. */
    void onOpened(androidx.sqlite.db.SupportSQLiteDatabase db) {
        // The open database is stored first, then invalidation tracking is started on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
    }

}
