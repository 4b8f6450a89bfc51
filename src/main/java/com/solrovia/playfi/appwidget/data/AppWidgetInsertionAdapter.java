package com.solrovia.playfi.appwidget.data;

class AppWidgetInsertionAdapter extends b.p.c_2<AppWidget> {
    final AppWidgetDaoImpl dao;

    AppWidgetInsertionAdapter(final AppWidgetDaoImpl dao, b.p.g_2 db) {
        super(db);
        this.dao = dao;
    }

    @Override
    public String c() {
        // OR ABORT makes inserting an appwidget_id that already exists fail, so SaveAppWidgetTask
        // deletes the old row first.
        return "INSERT OR ABORT INTO `appwidget_table`(`appwidget_id`,`preset_id`,`preset_name`,`preset_status`) VALUES (?,?,?,?)";
    }

    @Override
    public void a(b.q.a.f_2 stmt, AppWidget value) {
        stmt.a(1, value.getAppWidgetId());
        stmt.a(2, value.getPresetId());
        // A null name or status is bound as SQL NULL. Both columns allow it.
        if (value.getPresetName() == null) {
            stmt.a(3);
        } else {
            stmt.a(3, value.getPresetName());
        }
        if (value.getPresetStatus() == null) {
            stmt.a(4);
        } else {
            stmt.a(4, value.getPresetStatus());
        }
    }
}
