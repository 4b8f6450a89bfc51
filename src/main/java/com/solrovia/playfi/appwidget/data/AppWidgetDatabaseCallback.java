/*
 * Tells Room's open helper how to create, drop, open and check the widget database.
 * createAllTables makes appwidget_table, plus room_master_table holding the identity hash that the
 * open helper compares with the one given in AppWidgetRoomDatabase_Impl.createOpenHelper. onCreate
 * and onOpen pass the event on to the database's registered callbacks; onOpen does so only after
 * attaching the open database. validateMigration builds the expected layout of appwidget_table and
 * throws if the table on disk differs.
 */
package com.solrovia.playfi.appwidget.data;

import java.util.HashMap;
import java.util.HashSet;

class AppWidgetDatabaseCallback extends androidx.room.RoomOpenHelper.Delegate {
    /**
     * The database this delegate serves; onCreate and onOpen reach its state only through
     * callbacks() and onOpened().
     */
    final AppWidgetRoomDatabase_Impl database;

    AppWidgetDatabaseCallback(final AppWidgetRoomDatabase_Impl database, int version) {
        // AppWidgetRoomDatabase_Impl passes version 1 here.
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the expected layout built in validateMigration(),
        // or that check throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `appwidget_table` (`appwidget_id` INTEGER NOT NULL, `preset_id` INTEGER NOT NULL, `preset_name` TEXT, `preset_status` TEXT, PRIMARY KEY(`appwidget_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash in this row must equal the identity hash passed to RoomOpenHelper in
        // AppWidgetRoomDatabase_Impl, so the two literals have to change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cb5a0f12c1932ff135eeb8505dfff11d\")");
    }

    @Override
    public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only appwidget_table is dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `appwidget_table`");
    }

    @Override
    protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The callback list may be null. When present, each entry is called in list order.
        if (database.callbacks() != null) {
            int _size = database.callbacks().size();
            for (int _i = 0; _i < _size; _i++) {
                database.callbacks().get(_i).onCreate(_db);
            }
        }
    }

    @Override
    public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        database.onOpened(_db);
        // The database is assigned and its invalidation tracker started before the callbacks are
        // run.
        if (database.callbacks() != null) {
            int _size = database.callbacks().size();
            for (int _i = 0; _i < _size; _i++) {
                database.callbacks().get(_i).onOpen(_db);
            }
        }
    }

    @Override
    protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsAppwidgetTable = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        // The Column arguments are name, SQL type, NOT NULL flag and position in the primary key:
        // appwidget_id is primary-key column 1, and the other columns are 0.
        _columnsAppwidgetTable.put("appwidget_id", new androidx.room.util.TableInfo.Column("appwidget_id", "INTEGER", true, 1));
        _columnsAppwidgetTable.put("preset_id", new androidx.room.util.TableInfo.Column("preset_id", "INTEGER", true, 0));
        _columnsAppwidgetTable.put("preset_name", new androidx.room.util.TableInfo.Column("preset_name", "TEXT", false, 0));
        _columnsAppwidgetTable.put("preset_status", new androidx.room.util.TableInfo.Column("preset_status", "TEXT", false, 0));
        // No foreign keys or indices are expected, so a table that has either fails the comparison
        // below.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysAppwidgetTable = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesAppwidgetTable = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoAppwidgetTable = new androidx.room.util.TableInfo("appwidget_table", _columnsAppwidgetTable, _foreignKeysAppwidgetTable, _indicesAppwidgetTable);
        // read() inspects the table as it exists in the database when validation runs.
        final androidx.room.util.TableInfo _existingAppwidgetTable = androidx.room.util.TableInfo.read(_db, "appwidget_table");
        // For example, if preset_name were declared TEXT NOT NULL, its NOT NULL flag would differ
        // from the false set above and this check would throw.
        if (!_infoAppwidgetTable.equals(_existingAppwidgetTable)) {
            throw new IllegalStateException("Migration didn't properly handle appwidget_table(com.solrovia.playfi.appwidget.data.AppWidget).\n"
                    + " Expected:\n" + _infoAppwidgetTable + "\n"
                    + " Found:\n" + _existingAppwidgetTable);
        }
    }
}
