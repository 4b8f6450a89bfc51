package com.solrovia.playfi.preset.data;

import com.solrovia.playfi.preset.data.converters.BooleanListJson;
import com.solrovia.playfi.preset.data.converters.IntegerListJson;
import com.solrovia.playfi.preset.data.converters.RepeatModeConverter;
import com.solrovia.playfi.preset.data.converters.StringListJson;

/**
 * Rewrites every column of the row whose time_created matches the record.
 */
class PresetUpdateAdapter extends b.p.b_2<PresetRecord> {
  final PresetDataAccess database;

  PresetUpdateAdapter(final PresetDataAccess database, final b.p.g_2 rdb) {
    super(rdb);
    this.database = database;
  }

  @Override
  public String c() {
    // UPDATE OR ABORT means a constraint conflict aborts the statement. The first twenty
    // placeholders follow the insert's column order, and the twenty-first is the WHERE key.
    return "UPDATE OR ABORT `preset_table` SET `time_created` = ?,`audio_content_source_description` = ?,`preset_name` = ?,`preset_art_url` = ?,`preset_container` = ?,`preset_path` = ?,`preset_extra_data` = ?,`preset_audio_quality` = ?,`username` = ?,`device_ids` = ?,`device_volumes` = ?,`device_volume_override_enabled` = ?,`critical_listening_enabled` = ?,`shuffle_available` = ?,`shuffle_enabled` = ?,`repeat_mode_available` = ?,`repeat_mode` = ?,`sort_position` = ?,`preset_type` = ?,`transfer_to_speaker_enabled` = ? WHERE `time_created` = ?";
  }

  @Override
  public void a(b.q.a.f_2 stmt, PresetRecord value) {
    // Bindings 1 to 20 mirror the insertion adapter. A column added to one must be added to both,
    // at the same index.
    stmt.a(1, value.getTimeCreated());
    if (value.getAudioContentSourceDescription() == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.getAudioContentSourceDescription());
    }
    if (value.getPresetName() == null) {
      stmt.a(3);
    } else {
      stmt.a(3, value.getPresetName());
    }
    if (value.getPresetArtUrl() == null) {
      stmt.a(4);
    } else {
      stmt.a(4, value.getPresetArtUrl());
    }
    if (value.getPresetContainer() == null) {
      stmt.a(5);
    } else {
      stmt.a(5, value.getPresetContainer());
    }
    if (value.getPresetPath() == null) {
      stmt.a(6);
    } else {
      stmt.a(6, value.getPresetPath());
    }
    if (value.getExtraData() == null) {
      stmt.a(7);
    } else {
      stmt.a(7, value.getExtraData());
    }
    if (value.getAudioQuality()== null) {
      stmt.a(8);
    } else {
      stmt.a(8, value.getAudioQuality());
    }
    if (value.getUsername()== null) {
      stmt.a(9);
    } else {
      stmt.a(9, value.getUsername());
    }
    final String _tmp;
    _tmp = StringListJson.toJson(value.getDeviceIds());
    if (_tmp == null) {
      stmt.a(10);
    } else {
      stmt.a(10, _tmp);
    }
    final String _tmp_1;
    _tmp_1 = IntegerListJson.toJson(value.getDeviceVolumes());
    if (_tmp_1 == null) {
      stmt.a(11);
    } else {
      stmt.a(11, _tmp_1);
    }
    final String _tmp_2;
    _tmp_2 = BooleanListJson.toJson(value.getDeviceVolumeOverrideEnabled());
    if (_tmp_2 == null) {
      stmt.a(12);
    } else {
      stmt.a(12, _tmp_2);
    }
    final int _tmp_3;
    _tmp_3 = value.isCriticalListeningEnabled() ? 1 : 0;
    stmt.a(13, _tmp_3);
    final int _tmp_4;
    _tmp_4 = value.isShuffleAvailable() ? 1 : 0;
    stmt.a(14, _tmp_4);
    final int _tmp_5;
    _tmp_5 = value.isShuffleEnabled() ? 1 : 0;
    stmt.a(15, _tmp_5);
    final int _tmp_6;
    _tmp_6 = value.isRepeatModeAvailable() ? 1 : 0;
    stmt.a(16, _tmp_6);
    final int _tmp_7;
    _tmp_7 = RepeatModeConverter.toInt(value.getRepeatModeEnum());
    stmt.a(17, (long)_tmp_7);
    stmt.a(18, value.getSortPosition());
    stmt.a(19, value.getPresetType());
    final int _tmp_8;
    _tmp_8 = value.isTransferToSpeakerEnabled() ? 1 : 0;
    stmt.a(20, _tmp_8);
    // Indices 1 and 21 both take getTimeCreated, so time_created is set to the value it already
    // has. A record whose time_created differs from the stored row matches nothing and updates no
    // row.
    stmt.a(21, value.getTimeCreated());
  }
}
