package com.solrovia.playfi.preset.data;

class PresetCriticalListeningUpdateStatement extends b.p.k {
  final PresetDataAccess database;

  PresetCriticalListeningUpdateStatement(final PresetDataAccess database, final b.p.g_2 db) {
    super(db);
    this.database = database;
  }

  @Override
  public String c() {
    // Binds the flag first and the time_created key second. A nonzero flag reads back as enabled.
    return "UPDATE preset_table SET critical_listening_enabled = ? WHERE time_created = ?";
  }
}
