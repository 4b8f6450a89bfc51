/*
 * Reusable Room statement that empties preset_table in one DELETE; it has no placeholders, so
 * nothing is bound before it runs.
 */
package com.solrovia.playfi.preset.data;

class PresetDeleteAllStatement extends androidx.room.SharedSQLiteStatement {
  final PresetDataAccess database;

  PresetDeleteAllStatement(final PresetDataAccess database, final androidx.room.RoomDatabase db) {
    super(db);
    this.database = database;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM preset_table";
  }
}
