package com.solrovia.playfi.preset.data;

class PresetDeletionAdapter extends b.p.b_2<PresetRecord> {
  final PresetDataAccess database;

  PresetDeletionAdapter(final PresetDataAccess database,
      final b.p.g_2 __db) {
    super(__db);
    this.database = database;
  }

  @Override
  public String c() {
    // Matches rows by time_created alone, and every other field of the record is ignored.
    return "DELETE FROM `preset_table` WHERE `time_created` = ?";
  }

  @Override
  public void a(b.q.a.f_2 stmt, PresetRecord value) {
    stmt.a(1, value.getTimeCreated());
  }
}
