/*
 * Wires the single table preset_table into Room. It lazily creates the PresetDataAccess DAO and
 * registers the table with the invalidation tracker so observers hear of changes. It also builds
 * the SQLite open helper for schema version 3 and empties the table on request. The two
 * package-private methods let the open helper delegate reach Room's callbacks and report the
 * opened database.
 */
package com.solrovia.playfi.preset.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.List;

public final class PresetRoomDatabase_Impl extends PresetRoomDatabase {

  private volatile PresetDao _presetDao;

  @Override
  public PresetDao presetDao() {
    // Double-checked locking: the volatile field makes a DAO created by one thread visible to
    // others, and the second null check inside the lock keeps two threads from each creating one.
    if (_presetDao != null) {
      return _presetDao;
    } else {
      synchronized(this) {
        if(_presetDao == null) {
          _presetDao = new PresetDataAccess(this);
        }
        return _presetDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "preset_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 matches the target of MIGRATION_2_3 in PresetRoomDatabase; the two strings go into
    // RoomOpenHelper's identity-hash and legacy-hash arguments.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new PresetDatabaseCallback(this, 3), "1e84d654650ae625f53b59f94f4eb691", "00267d116713ffc9682a32f21a8644bc");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `preset_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These run after the transaction has ended, because SQLite refuses VACUUM inside a
      // transaction; the inTransaction check skips VACUUM when an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /** RoomDatabase's callbacks, for the open helper delegate of this package. */
  List<RoomDatabase.Callback> callbacks() {
    return mCallbacks;
  }

  /** Called by the open helper delegate once the database is open. */
  void onOpened(SupportSQLiteDatabase db) {
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }
}
