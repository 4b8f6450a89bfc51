/*
 * Holds the SQL that sets preset_name for one widget id: index 1 takes the new name and index 2
 * the id. AppWidgetDaoImpl creates one in its constructor.
 */
package com.solrovia.playfi.appwidget.data;

import androidx.room.SharedSQLiteStatement;

class PresetNameUpdateQuery extends SharedSQLiteStatement {
    final AppWidgetDaoImpl dao;

    PresetNameUpdateQuery(final AppWidgetDaoImpl dao, androidx.room.RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE appwidget_table SET preset_name = ? WHERE appwidget_id = ?";
    }
}
