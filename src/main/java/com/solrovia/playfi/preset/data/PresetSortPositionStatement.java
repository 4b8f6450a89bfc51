/*
 * Adds one to sort_position for every row of the given preset_type except the bound time_created,
 * turning positions 0, 1, 2 into 1, 2, 3.
 */
package com.solrovia.playfi.preset.data;

class PresetSortPositionStatement extends androidx.room.SharedSQLiteStatement {
  final PresetDataAccess database;

  PresetSortPositionStatement(final PresetDataAccess database, final androidx.room.RoomDatabase db) {
    super(db);
    this.database = database;
  }

  @Override
  public String createQuery() {
    return "UPDATE preset_table SET sort_position = sort_position + 1 WHERE time_created != ? AND preset_type = ?";
  }
}
