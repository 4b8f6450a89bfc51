package com.solrovia.playfi.appwidget.data;

import b.p.k;

class AppWidgetDeletionAdapter extends k {
    final AppWidgetDaoImpl dao;

    AppWidgetDeletionAdapter(final AppWidgetDaoImpl dao, b.p.g_2 db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String c() {
        // Deleting an id that has no row changes nothing and is not an error.
        return "DELETE FROM appwidget_table WHERE appwidget_id = ?";
    }
}
