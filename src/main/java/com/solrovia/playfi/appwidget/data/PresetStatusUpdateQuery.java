package com.solrovia.playfi.appwidget.data;

import b.p.k;

class PresetStatusUpdateQuery extends k {
    final AppWidgetDaoImpl dao;

    PresetStatusUpdateQuery(final AppWidgetDaoImpl dao, b.p.g_2 db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String c() {
        // Parameter 1 is the new status and parameter 2 is the widget id.
        return "UPDATE appwidget_table SET preset_status = ? WHERE appwidget_id = ?";
    }
}
