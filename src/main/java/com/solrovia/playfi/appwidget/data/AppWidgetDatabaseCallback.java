package com.solrovia.playfi.appwidget.data;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Creates, drops and checks appwidget_table, using the version passed in from
 * AppWidgetRoomDatabase_Impl.
 */
class AppWidgetDatabaseCallback extends b.p.i_2.a_2 {
    final AppWidgetRoomDatabase_Impl database;

    AppWidgetDatabaseCallback(final AppWidgetRoomDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    @Override
    public void a(b.q.a.b_2 _db) {
        // Column names, types and NOT NULL flags here must match the expected layout built in e(),
        // or that check throws.
        _db.b("CREATE TABLE IF NOT EXISTS `appwidget_table` (`appwidget_id` INTEGER NOT NULL, `preset_id` INTEGER NOT NULL, `preset_name` TEXT, `preset_status` TEXT, PRIMARY KEY(`appwidget_id`))");
        _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash given alongside this callback in
        // AppWidgetRoomDatabase_Impl.
        _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cb5a0f12c1932ff135eeb8505dfff11d\")");
    }

    @Override
    public void b(b.q.a.b_2 _db) {
        // Drops only the data table and leaves room_master_table in place.
        _db.b("DROP TABLE IF EXISTS `appwidget_table`");
    }

    @Override
    protected void c(b.q.a.b_2 _db) {
        // database.g may be null. When present, each entry is called in list order.
        if (database.g != null) {
            int _size = database.g.size();
            for (int _i = 0; _i < _size; _i++) {
                database.g.get(_i).a(_db);
            }
        }
    }

    @Override
    public void d(b.q.a.b_2 _db) {
        database.a = _db;
        database.a(_db);
        // database.a is assigned and database.a(_db) called before the entries of database.g are
        // run.
        if (database.g != null) {
            int _size = database.g.size();
            for (int _i = 0; _i < _size; _i++) {
                database.g.get(_i).b(_db);
            }
        }
    }

    @Override
    protected void e(b.q.a.b_2 _db) {
        final HashMap<String, b.p.b.a_2.a_3> _columnsAppwidgetTable = new HashMap<String, b.p.b.a_2.a_3>(4);
        _columnsAppwidgetTable.put("appwidget_id", new b.p.b.a_2.a_3("appwidget_id", "INTEGER", true, 1));
        _columnsAppwidgetTable.put("preset_id", new b.p.b.a_2.a_3("preset_id", "INTEGER", true, 0));
        _columnsAppwidgetTable.put("preset_name", new b.p.b.a_2.a_3("preset_name", "TEXT", false, 0));
        _columnsAppwidgetTable.put("preset_status", new b.p.b.a_2.a_3("preset_status", "TEXT", false, 0));
        final HashSet<b.p.b.a_2.b_2> _foreignKeysAppwidgetTable = new HashSet<b.p.b.a_2.b_2>(0);
        final HashSet<b.p.b.a_2.d_2> _indicesAppwidgetTable = new HashSet<b.p.b.a_2.d_2>(0);
        final b.p.b.a_2 _infoAppwidgetTable = new b.p.b.a_2("appwidget_table", _columnsAppwidgetTable, _foreignKeysAppwidgetTable, _indicesAppwidgetTable);
        final b.p.b.a_2 _existingAppwidgetTable = b.p.b.a_2.a(_db, "appwidget_table");
        // If the stored table differs from the expected layout, this throws rather than
        // continuing. The message lists both layouts.
        if (!_infoAppwidgetTable.equals(_existingAppwidgetTable)) {
            throw new IllegalStateException("Migration didn't properly handle appwidget_table(com.solrovia.playfi.appwidget.data.AppWidget).\n"
                    + " Expected:\n" + _infoAppwidgetTable + "\n"
                    + " Found:\n" + _existingAppwidgetTable);
        }
    }
}
