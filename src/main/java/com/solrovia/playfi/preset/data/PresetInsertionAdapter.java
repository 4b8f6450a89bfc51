/*
 * Room entity adapter that writes one PresetRecord as a new preset_table row. createQuery supplies
 * a twenty-placeholder INSERT, and bind copies the record's fields into it by position. Nullable
 * strings become SQL NULL, lists become JSON text through the converter classes, booleans become 1
 * or 0, and the repeat mode becomes an integer. PresetListLiveData and PresetLiveData read these
 * columns back with the reverse conversions.
 */
package com.solrovia.playfi.preset.data;

import com.solrovia.playfi.preset.data.converters.BooleanListJson;
import com.solrovia.playfi.preset.data.converters.IntegerListJson;
import com.solrovia.playfi.preset.data.converters.RepeatModeConverter;
import com.solrovia.playfi.preset.data.converters.StringListJson;

class PresetInsertionAdapter extends androidx.room.EntityInsertionAdapter<PresetRecord> {
  final PresetDataAccess database;

  PresetInsertionAdapter(final PresetDataAccess database,
      final androidx.room.RoomDatabase __db) {
    super(__db);
    this.database = database;
  }

  @Override
  public String createQuery() {
    // OR ABORT makes a constraint violation fail this statement with an exception and undo its
    // changes, rather than replace an existing row. The column order here fixes the placeholder
    // indices that bind uses.
    return "INSERT OR ABORT INTO `preset_table`(`time_created`,`audio_content_source_description`,`preset_name`,`preset_art_url`,`preset_container`,`preset_path`,`preset_extra_data`,`preset_audio_quality`,`username`,`device_ids`,`device_volumes`,`device_volume_override_enabled`,`critical_listening_enabled`,`shuffle_available`,`shuffle_enabled`,`repeat_mode_available`,`repeat_mode`,`sort_position`,`preset_type`,`transfer_to_speaker_enabled`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, PresetRecord value) {
    stmt.bindLong(1, value.getTimeCreated());
    // Each nullable string gets bindNull when absent, since bindString does not accept null.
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
    // The JSON text from the converter is bound as a string, or as NULL when the converter returns
    // null.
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
    // Booleans are stored as 1 or 0; the readers map any non-zero value back to true.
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
    // The enum is stored as the integer RepeatModeConverter.toInt gives, and must round-trip
    // through fromInt when read.
    _tmp_7 = RepeatModeConverter.toInt(value.getRepeatModeEnum());
    stmt.bindLong(17, (long)_tmp_7);
    stmt.bindLong(18, value.getSortPosition());
    stmt.bindLong(19, value.getPresetType());
    final int _tmp_8;
    _tmp_8 = value.isTransferToSpeakerEnabled() ? 1 : 0;
    stmt.bindLong(20, _tmp_8);
  }
}
