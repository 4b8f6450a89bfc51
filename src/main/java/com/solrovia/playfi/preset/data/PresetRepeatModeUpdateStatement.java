package com.solrovia.playfi.preset.data;

class PresetRepeatModeUpdateStatement extends b.p.k {
  final PresetDataAccess database;

  PresetRepeatModeUpdateStatement(final PresetDataAccess database, final b.p.g_2 db) {
    super(db);
    this.database = database;
  }

  @Override
  public String c() {
    // The first parameter is the repeat mode int and the second is the time_created key.
    return "UPDATE preset_table SET repeat_mode = ? WHERE time_created = ?";
  }
}
