package com.solrovia.playfi.appwidget.data;

import android.database.Cursor;

import b.p.j;
import b.p.k;

public final class AppWidgetDaoImpl implements AppWidgetDao {
    private final b.p.g_2 __db;

    private final b.p.c_2<AppWidget> __insertionAdapterOfAppWidget;

    private final k __preparedStmtOfDeleteById;

    private final k __preparedStmtOfUpdatePresetStatus;

    private final k __preparedStmtOfUpdatePresetName;

    public AppWidgetDaoImpl(b.p.g_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppWidget = new AppWidgetInsertionAdapter(this, __db);
        this.__preparedStmtOfDeleteById = new AppWidgetDeletionAdapter(this, __db);
        this.__preparedStmtOfUpdatePresetStatus = new PresetStatusUpdateQuery(this, __db);
        this.__preparedStmtOfUpdatePresetName = new PresetNameUpdateQuery(this, __db);
    }

    @Override
    public void insert(AppWidget appWidget) {
        // __db.e() sits in finally, so it runs whether the insert succeeds or throws. __db.l() is
        // reached only when the insert returns normally.
        __db.b();
        try {
            __insertionAdapterOfAppWidget.a(appWidget);
            __db.l();
        } finally {
            __db.e();
        }
    }

    @Override
    public long getPresetId(int appWidgetId) {
        final String _sql = "SELECT preset_id FROM appwidget_table WHERE appwidget_id = ?";
        final j _statement = j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, appWidgetId);
        final Cursor _cursor = __db.a(_statement);
        try {
            final long _result;
            // A missing row returns 0, which cannot be told apart here from a stored preset_id of
            // 0.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor and statement are released in finally, so an exception while reading
            // leaks neither.
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public String getPresetStatus(int appWidgetId) {
        final String _sql = "SELECT preset_status FROM appwidget_table WHERE appwidget_id = ?";
        final j _statement = j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, appWidgetId);
        final Cursor _cursor = __db.a(_statement);
        try {
            final String _result;
            // Null means either no row for this id or a stored NULL status.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public String getPresetName(int appWidgetId) {
        final String _sql = "SELECT preset_name FROM appwidget_table WHERE appwidget_id = ?";
        final j _statement = j.a(_sql, 1);
        int _argIndex = 1;
        _statement.a(_argIndex, appWidgetId);
        final Cursor _cursor = __db.a(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }

    @Override
    public void deleteById(int appWidgetId) {
        final b.q.a.f_2 _stmt = __preparedStmtOfDeleteById.a();
        __db.b();
        // The int id is widened to long for binding, so its value is unchanged.
        long _id = appWidgetId;
        try {
            int _argIndex = 1;
            _stmt.a(_argIndex, _id);
            _stmt.h();
            __db.l();
        } finally {
            __db.e();
            // The statement is handed back after __db.e(), on success and on failure alike.
            __preparedStmtOfDeleteById.a(_stmt);
        }
    }

    @Override
    public void updatePresetStatus(int appWidgetId, String presetStatus) {
        final b.q.a.f_2 _stmt = __preparedStmtOfUpdatePresetStatus.a();
        __db.b();
        try {
            int _argIndex = 1;
            // Parameter 1 is the status, bound as SQL NULL when null, and parameter 2 is the id.
            // This matches the order in PresetStatusUpdateQuery.
            if (presetStatus == null) {
                _stmt.a(_argIndex);
            } else {
                _stmt.a(_argIndex, presetStatus);
            }
            _argIndex = 2;
            _stmt.a(_argIndex, appWidgetId);
            _stmt.h();
            __db.l();
        } finally {
            __db.e();
            __preparedStmtOfUpdatePresetStatus.a(_stmt);
        }
    }
}
