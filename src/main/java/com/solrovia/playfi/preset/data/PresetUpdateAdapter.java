/*
 * Room entity adapter that rewrites an existing preset row from a PresetRecord. createQuery
 * supplies an UPDATE of all twenty columns keyed on time_created. bind fills the first twenty
 * placeholders as PresetInsertionAdapter does, with the same null, JSON, boolean and repeat mode
 * conversions. It then binds the key again for the WHERE clause.
 */
package com.solrovia.playfi.preset.data;

import com.solrovia.playfi.preset.data.converters.BooleanListJson;
import com.solrovia.playfi.preset.data.converters.IntegerListJson;
import com.solrovia.playfi.preset.data.converters.RepeatModeConverter;
import com.solrovia.playfi.preset.data.converters.StringListJson;

class PresetUpdateAdapter extends androidx.room.EntityDeletionOrUpdateAdapter<PresetRecord> {
  final PresetDataAccess database;

  PresetUpdateAdapter(final PresetDataAccess database, final androidx.room.RoomDatabase rdb) {
    super(rdb);
    this.database = database;
  }

  @Override
  public String createQuery() {
    // OR ABORT fails the statement with an exception on a constraint violation and undoes its
    // changes. A record whose time_created matches no row updates nothing.
    return "UPDATE OR ABORT `preset_table` SET `time_created` = ?,`audio_content_source_description` = ?,`preset_name` = ?,`preset_art_url` = ?,`preset_container` = ?,`preset_path` = ?,`preset_extra_data` = ?,`preset_audio_quality` = ?,`username` = ?,`device_ids` = ?,`device_volumes` = ?,`device_volume_override_enabled` = ?,`critical_listening_enabled` = ?,`shuffle_available` = ?,`shuffle_enabled` = ?,`repeat_mode_available` = ?,`repeat_mode` = ?,`sort_position` = ?,`preset_type` = ?,`transfer_to_speaker_enabled` = ? WHERE `time_created` = ?";
  }

  @Override
  public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PresetRecord value) {
    // time_created is written back at placeholder 1 and also matched at 21, both from the same
    // record. For time_created 1000 this runs SET time_created = 1000 ... WHERE time_created =
    // 1000, so the key itself never changes through this adapter.
    stmt.bindLong(1, value.getTimeCreated());
    // Strings bind NULL when absent because bindString rejects null.
    if (value.getAudioContentSourceDescription() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getAudioContentSourceDescription());
    }
    if (value.getPresetName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getPresetName());
    }
    if (value.getPresetArtUrl() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getPresetArtUrl());
    }
    if (value.getPresetContainer() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getPresetContainer());
    }
    if (value.getPresetPath() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getPresetPath());
    }
    if (value.getExtraData() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getExtraData());
    }
    if (value.getAudioQuality()== null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getAudioQuality());
    }
    if (value.getUsername()== null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getUsername());
    }
    final String _tmp;
    // A null converter result is stored as NULL, just as on insert.
    _tmp = StringListJson.toJson(value.getDeviceIds());
    if (_tmp == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, _tmp);
    }
    final String _tmp_1;
    _tmp_1 = IntegerListJson.toJson(value.getDeviceVolumes());
    if (_tmp_1 == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, _tmp_1);
    }
    final String _tmp_2;
    _tmp_2 = BooleanListJson.toJson(value.getDeviceVolumeOverrideEnabled());
    if (_tmp_2 == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, _tmp_2);
    }
    final int _tmp_3;
    _tmp_3 = value.isCriticalListeningEnabled() ? 1 : 0;
    stmt.bindLong(13, _tmp_3);
    final int _tmp_4;
    _tmp_4 = value.isShuffleAvailable() ? 1 : 0;
    stmt.bindLong(14, _tmp_4);
    final int _tmp_5;
    _tmp_5 = value.isShuffleEnabled() ? 1 : 0;
    stmt.bindLong(15, _tmp_5);
    final int _tmp_6;
    _tmp_6 = value.isRepeatModeAvailable() ? 1 : 0;
    stmt.bindLong(16, _tmp_6);
    final int _tmp_7;
    // Stored as the integer from RepeatModeConverter.toInt so readers can map it back with
    // fromInt.
    _tmp_7 = RepeatModeConverter.toInt(value.getRepeatModeEnum());
    stmt.bindLong(17, (long)_tmp_7);
    stmt.bindLong(18, value.getSortPosition());
    stmt.bindLong(19, value.getPresetType());
    final int _tmp_8;
    _tmp_8 = value.isTransferToSpeakerEnabled() ? 1 : 0;
    stmt.bindLong(20, _tmp_8);
    // The twenty-first placeholder is the WHERE key and must mirror placeholder 1; changing one
    // without the other would move or miss rows.
    stmt.bindLong(21, value.getTimeCreated());
  }
}
