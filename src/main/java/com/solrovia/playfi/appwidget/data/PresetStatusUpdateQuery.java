/*
 * Holds the SQL that AppWidgetDaoImpl.updatePresetStatus runs to set preset_status for one widget
 * id: index 1 takes the status and index 2 the id.
 */
package com.solrovia.playfi.appwidget.data;

import androidx.room.SharedSQLiteStatement;

class PresetStatusUpdateQuery extends SharedSQLiteStatement {
    final AppWidgetDaoImpl dao;

    PresetStatusUpdateQuery(final AppWidgetDaoImpl dao, androidx.room.RoomDatabase db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        return "UPDATE appwidget_table SET preset_status = ? WHERE appwidget_id = ?";
    }
}
