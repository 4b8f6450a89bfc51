/*
 * Reusable Room UPDATE setting shuffle_enabled on rows whose time_created matches; bind the flag
 * (1 or 0) first and the key second.
 */
package com.solrovia.playfi.preset.data;

class PresetShuffleUpdateStatement extends androidx.room.SharedSQLiteStatement {
  final PresetDataAccess database;

  PresetShuffleUpdateStatement(final PresetDataAccess database, final androidx.room.RoomDatabase db) {
    super(db);
    this.database = database;
  }

  @Override
  public String createQuery() {
    return "UPDATE preset_table SET shuffle_enabled = ? WHERE time_created = ?";
  }
}
