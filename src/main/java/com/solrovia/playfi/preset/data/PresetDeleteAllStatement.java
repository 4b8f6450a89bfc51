package com.solrovia.playfi.preset.data;

class PresetDeleteAllStatement extends b.p.k {
  final PresetDataAccess database;

  PresetDeleteAllStatement(final PresetDataAccess database, final b.p.g_2 db) {
    super(db);
    this.database = database;
  }

  @Override
  public String c() {
    // With no WHERE clause, this removes every preset of every type.
    return "DELETE FROM preset_table";
  }
}
