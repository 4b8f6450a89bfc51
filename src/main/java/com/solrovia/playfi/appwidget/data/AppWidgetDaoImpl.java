/*
 * Runs SQL against appwidget_table through a RoomDatabase. Inserts, deletes and status updates use
 * statement objects created once in the constructor, and each runs inside its own transaction. The
 * three reads build a one-argument query on every call and read the single column of the first
 * row. They close the cursor and release the query in finally. A missing row yields 0 for the
 * preset id and null for the name and status.
 */
package com.solrovia.playfi.appwidget.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

public final class AppWidgetDaoImpl implements AppWidgetDao {
    private final androidx.room.RoomDatabase __db;

    private final androidx.room.EntityInsertionAdapter<AppWidget> __insertionAdapterOfAppWidget;

    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    private final SharedSQLiteStatement __preparedStmtOfUpdatePresetStatus;

    private final SharedSQLiteStatement __preparedStmtOfUpdatePresetName;

    public AppWidgetDaoImpl(androidx.room.RoomDatabase __db) {
        this.__db = __db;
        // Each adapter gets this DAO and the database; the SQL each one runs comes from its
        // createQuery method.
        this.__insertionAdapterOfAppWidget = new AppWidgetInsertionAdapter(this, __db);
        this.__preparedStmtOfDeleteById = new AppWidgetDeletionAdapter(this, __db);
        this.__preparedStmtOfUpdatePresetStatus = new PresetStatusUpdateQuery(this, __db);
        this.__preparedStmtOfUpdatePresetName = new PresetNameUpdateQuery(this, __db);
    }

    @Override
    public void insert(AppWidget appWidget) {
        // __db.endTransaction() sits in finally, so it runs whether the insert succeeds or throws.
        // __db.setTransactionSuccessful() is reached only when the insert returns normally.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppWidget.insert(appWidget);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long getPresetId(int appWidgetId) {
        final String _sql = "SELECT preset_id FROM appwidget_table WHERE appwidget_id = ?";
        // The second argument is the number of placeholders in _sql; the id goes to index 1
        // because SQLite argument indexes start at 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, appWidgetId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            // appwidget_id is the primary key, so at most one row matches. With no row, for
            // example after deleteById, the result is 0.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Both run on every path, including when getLong throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getPresetStatus(int appWidgetId) {
        final String _sql = "SELECT preset_status FROM appwidget_table WHERE appwidget_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, appWidgetId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                // getString gives null for a NULL preset_status, so a null result does not tell a
                // missing row apart from a row that has no status.
                _result = _cursor.getString(0);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getPresetName(int appWidgetId) {
        final String _sql = "SELECT preset_name FROM appwidget_table WHERE appwidget_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, appWidgetId);
        final Cursor _cursor = __db.query(_statement);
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
            _statement.release();
        }
    }

    @Override
    public void deleteById(int appWidgetId) {
        // The statement compiled from AppWidgetDeletionAdapter's SQL is handed out here and must
        // go back through release(), which the finally block does.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        __db.beginTransaction();
        // bindLong takes a long, so the int id is widened with its value unchanged; id 7 binds as
        // 7.
        long _id = appWidgetId;
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, _id);
            // Deleting an id that has no row changes nothing and is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is handed back after __db.endTransaction(), on success and on failure alike.
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public void updatePresetStatus(int appWidgetId, String presetStatus) {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePresetStatus.acquire();
        __db.beginTransaction();
        try {
            // Binding order follows the UPDATE text in PresetStatusUpdateQuery: index 1 is the new
            // status, index 2 the widget id.
            int _argIndex = 1;
            // A null status is stored as SQL NULL, which preset_status accepts because it has no
            // NOT NULL constraint.
            if (presetStatus == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, presetStatus);
            }
            _argIndex = 2;
            _stmt.bindLong(_argIndex, appWidgetId);
            // If no row has this id, nothing changes, so a status set before the widget is saved
            // is not stored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePresetStatus.release(_stmt);
        }
    }
}
