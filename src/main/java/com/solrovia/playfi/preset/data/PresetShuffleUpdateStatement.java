package com.solrovia.playfi.preset.data;

class PresetShuffleUpdateStatement extends b.p.k {
  final PresetDataAccess database;

  PresetShuffleUpdateStatement(final PresetDataAccess database, final b.p.g_2 db) {
    super(db);
    this.database = database;
  }

  @Override
  public String c() {
    // The first parameter is the new flag and the second is the time_created key.
    return "UPDATE preset_table SET shuffle_enabled = ? WHERE time_created = ?";
  }
}
