/*
 * Compiles the insert for appwidget_table and binds the four fields of one AppWidget into it, in
 * column order. AppWidgetDaoImpl.insert runs it inside a transaction.
 */
package com.solrovia.playfi.appwidget.data;

class AppWidgetInsertionAdapter extends androidx.room.EntityInsertionAdapter<AppWidget> {
    final AppWidgetDaoImpl dao;

    AppWidgetInsertionAdapter(final AppWidgetDaoImpl dao, androidx.room.RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        // OR ABORT makes an insert with an appwidget_id that is already stored fail on the primary
        // key, which is why SaveAppWidgetTask deletes that id first.
        return "INSERT OR ABORT INTO `appwidget_table`(`appwidget_id`,`preset_id`,`preset_name`,`preset_status`) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, AppWidget value) {
        stmt.bindLong(1, value.getAppWidgetId());
        stmt.bindLong(2, value.getPresetId());
        // A null name or status is bound as SQL NULL; both text columns accept it.
        if (value.getPresetName() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getPresetName());
        }
        if (value.getPresetStatus() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getPresetStatus());
        }
    }
}
