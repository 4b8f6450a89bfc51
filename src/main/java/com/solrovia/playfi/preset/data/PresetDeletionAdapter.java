/*
 * Room entity adapter that deletes a preset by its time_created: createQuery supplies the keyed
 * DELETE and bind fills its one placeholder from each record.
 */
package com.solrovia.playfi.preset.data;

class PresetDeletionAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<PresetRecord> {
  final PresetDataAccess database;

  PresetDeletionAdapter(final PresetDataAccess database,
      final androidx.room.RoomDatabase __db) {
    super(__db);
    this.database = database;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `preset_table` WHERE `time_created` = ?";
  }

  @Override
  public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PresetRecord value) {
    // Other record fields play no part in matching.
    stmt.bindLong(1, value.getTimeCreated());
  }
}
