package com.solrovia.playfi.appwidget.data;

import b.p.k;

class PresetNameUpdateQuery extends k {
    final AppWidgetDaoImpl dao;

    PresetNameUpdateQuery(final AppWidgetDaoImpl dao, b.p.g_2 db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String c() {
        // Parameter 1 is the new name and parameter 2 is the widget id.
        return "UPDATE appwidget_table SET preset_name = ? WHERE appwidget_id = ?";
    }
}
