/*
 * Concrete Room database for SiriusXM data: creates one DAO lazily, builds the SQLite open helper,
 * and tracks changes to four tables. clearAllTables empties those tables in one transaction, then
 * checkpoints the log and compacts the file. callbacks and onOpened give this package's
 * open-helper delegate access to the callback list and database field.
 */
package com.solrovia.playfi.sdk.siriusxm;

public final class SiriusXMRoomDatabase_Impl extends SiriusXMRoomDatabase {
  /**
   * volatile lets the unsynchronized first check see a DAO fully built by another thread.
   */
  private volatile SiriusXMDao _eventDao;

  @Override
  public SiriusXMDao getEventDataDao() {
    if (_eventDao != null) {
      return _eventDao;
    } else {
      synchronized(this) {
        // A second null test under the lock stops two threads that both missed the fast path from
        // each making a DAO.
        if(_eventDao == null) {
          _eventDao = new SiriusXMDaoImpl(this);
        }
        return _eventDao;
      }
    }
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    // Observers are notified only of changes to these four tables.
    return new androidx.room.InvalidationTracker(this, "event_dataset_table","favorite_episode","favorite_show_episode_list","favorite_show");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Room compares these hashes with the stored schema when the database is opened.
    final androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(configuration, new DatabaseMigrationCallback(this, 5),
        "17d4de49d766e36016cb1b211cf656b5", "56757bb3ab455e114c0845b180539e56");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `event_dataset_table`");
      _db.execSQL("DELETE FROM `favorite_episode`");
      _db.execSQL("DELETE FROM `favorite_show_episode_list`");
      _db.execSQL("DELETE FROM `favorite_show`");
      super.setTransactionSuccessful();
    } finally {
      // Always runs, so a failing DELETE rolls back the whole clear.
      super.endTransaction();
      // The checkpoint moves write-ahead log content into the main file; VACUUM then compacts it
      // and cannot run inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /** RoomDatabase's callbacks, for the open helper delegate of this package. */
  java.util.List<androidx.room.RoomDatabase.Callback> callbacks() {
    return mCallbacks;
  }

  /** Called by the open helper delegate once the database is open. */
  void onOpened(androidx.sqlite.db.SupportSQLiteDatabase db) {
    // Stores the open database for the base class, then starts change tracking on it.
    mDatabase = db;
    internalInitInvalidationTracker(db);
  }
}
