/*
 * Reusable Room UPDATE that sets repeat_mode on rows matching time_created; argument 1 is the
 * stored integer for the mode, argument 2 the key.
 */
package com.solrovia.playfi.preset.data;

class PresetRepeatModeUpdateStatement extends androidx.room.SharedSQLiteStatement {
  final PresetDataAccess database;

  PresetRepeatModeUpdateStatement(final PresetDataAccess database, final androidx.room.RoomDatabase db) {
    super(db);
    this.database = database;
  }

  @Override
  public String createQuery() {
    return "UPDATE preset_table SET repeat_mode = ? WHERE time_created = ?";
  }
}
