package com.solrovia.playfi.preset.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class PresetRoomDatabase_Impl extends PresetRoomDatabase {

  /**
   * volatile makes the unlocked read on the fast path see a fully built DAO. The lock ensures only
   * one DAO is ever created.
   */
  private volatile PresetDao _presetDao;

  @Override
  public PresetDao presetDao() {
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
    // Only preset_table is tracked, so observers and LiveData queries refresh only on writes to
    // that table.
    return new InvalidationTracker(this, "preset_table");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // On open, Room checks these identity hashes against the ones stored in the database file and
    // refuses to open on a mismatch.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new PresetOpenHelperDelegate(this, 3), "1e84d654650ae625f53b59f94f4eb691", "00267d116713ffc9682a32f21a8644bc");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
