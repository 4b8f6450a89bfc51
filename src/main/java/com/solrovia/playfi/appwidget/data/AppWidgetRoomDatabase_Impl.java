package com.solrovia.playfi.appwidget.data;

public final class AppWidgetRoomDatabase_Impl extends AppWidgetRoomDatabase {
    private volatile AppWidgetDao _appWidgetDao;

    @Override
    public AppWidgetDao getAppWidgetDao() {
        // Once set, the volatile field lets callers skip the lock. Callers that raced in before it
        // was set are handed the single DAO built under the lock.
        if (_appWidgetDao != null) {
            return _appWidgetDao;
        } else {
            synchronized(this) {
                if(_appWidgetDao == null) {
                    _appWidgetDao = new AppWidgetDaoImpl(this);
                }
                return _appWidgetDao;
            }
        }
    }

    @Override
    protected b.p.e_2 d() {
        return new b.p.e_2(this, "appwidget_table");
    }

    @Override
    protected b.q.a.c_2 a(b.p.a_2 configuration) {
        // The first hash string must equal the one AppWidgetDatabaseCallback writes into
        // room_master_table. The callback is built with version 1.
        b.p.i_2 _openCallback = new b.p.i_2(configuration, new AppWidgetDatabaseCallback(this, 1), "cb5a0f12c1932ff135eeb8505dfff11d", "7bf5ad9a3ded783015ad3cdd41eab5f0");
        b.q.a.c_2.b_2.a_2 _builder = b.q.a.c_2.b_2.a(configuration.b);
        _builder.a(configuration.c);
        _builder.a(_openCallback);
        return configuration.a.a(_builder.a());
    }

}
