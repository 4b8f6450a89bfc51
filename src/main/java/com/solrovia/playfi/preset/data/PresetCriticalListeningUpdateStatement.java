/*
 * Reusable Room UPDATE that sets critical_listening_enabled on rows matching time_created; bind
 * the flag as argument 1 and the time_created key as argument 2.
 */
package com.solrovia.playfi.preset.data;

class PresetCriticalListeningUpdateStatement extends androidx.room.SharedSQLiteStatement {
  final PresetDataAccess database;

  PresetCriticalListeningUpdateStatement(final PresetDataAccess database, final androidx.room.RoomDatabase db) {
    super(db);
    this.database = database;
  }

  @Override
  public String createQuery() {
    return "UPDATE preset_table SET critical_listening_enabled = ? WHERE time_created = ?";
  }
}
