/*
 * Supplies the DELETE-by-id SQL that AppWidgetDaoImpl.deleteById acquires, binds with the widget
 * id and runs.
 */
package com.solrovia.playfi.appwidget.data;

import androidx.room.SharedSQLiteStatement;

class AppWidgetDeletionAdapter extends SharedSQLiteStatement {
    final AppWidgetDaoImpl dao;

    AppWidgetDeletionAdapter(final AppWidgetDaoImpl dao, androidx.room.RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM appwidget_table WHERE appwidget_id = ?";
    }
}
