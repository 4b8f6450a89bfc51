/*
 * Room-backed LiveData that loads every row its query returns as a list of PresetRecord objects.
 * ComputableLiveData runs compute on the given executor. The first run registers a
 * PresetTableObserver for preset_table with Room's invalidation tracker. compute reads the cursor
 * by column name and rebuilds each record with the reverse of the conversions
 * PresetInsertionAdapter applies when writing. The same query object is reused for every run and
 * released only in finalize.
 */
package com.solrovia.playfi.preset.data;

import android.database.Cursor;

import com.solrovia.playfi.preset.data.converters.BooleanListJson;
import com.solrovia.playfi.preset.data.converters.IntegerListJson;
import com.solrovia.playfi.preset.data.converters.RepeatModeConverter;
import com.solrovia.playfi.preset.data.converters.StringListJson;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class PresetListLiveData extends androidx.lifecycle.ComputableLiveData<List<PresetRecord>> {
  final PresetDataAccess database;

  /**
   * Prepared query run on each compute. It stays owned by this object until finalize releases it,
   * so it must not be released elsewhere while this LiveData is alive.
   */
  final androidx.room.RoomSQLiteQuery query;

  /**
   * Created lazily on the first compute. The tracker holds it only weakly, so this field is the
   * strong reference that keeps it registered.
   */
  private androidx.room.InvalidationTracker.Observer observer;

  PresetListLiveData(final PresetDataAccess database, final Executor executor,
      final androidx.room.RoomSQLiteQuery query) {
    // The executor decides which thread compute runs on.
    super(executor);
    this.database = database;
    this.query = query;
  }

  /**
   * Runs only when this object is garbage collected, so when query.release() is called cannot be
   * predicted.
   */
  @Override
  protected void finalize() {
    query.release();
  }

  @Override
  protected List<PresetRecord> compute() {
    // The null check keeps registration to once, however many times compute reruns.
    if (observer == null) {
      observer = new PresetTableObserver(this, "preset_table");
      database.database.getInvalidationTracker().addWeakObserver(observer);
    }
    PresetRecord _entity;
    // Runs on the executor thread, not the caller's; the query's bound arguments are whatever they
    // were when it was passed in.
    final Cursor _cursor = database.database.query(query);
    try {
      // Indices are looked up by name once per run. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column, so the query must select every
      // preset column.
      final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("time_created");
      final int _cursorIndexOfAudioContentSourceDescription = _cursor.getColumnIndexOrThrow("audio_content_source_description");
      final int _cursorIndexOfPresetName = _cursor.getColumnIndexOrThrow("preset_name");
      final int _cursorIndexOfPresetArtUrl = _cursor.getColumnIndexOrThrow("preset_art_url");
      final int _cursorIndexOfPresetContainer = _cursor.getColumnIndexOrThrow("preset_container");
      final int _cursorIndexOfPresetPath = _cursor.getColumnIndexOrThrow("preset_path");
      final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow("preset_extra_data");
      final int _cursorIndexOfPresetAudioQuality = _cursor.getColumnIndexOrThrow("preset_audio_quality");
      final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
      final int _cursorIndexOfDeviceIds = _cursor.getColumnIndexOrThrow("device_ids");
      final int _cursorIndexOfDeviceVolumes = _cursor.getColumnIndexOrThrow("device_volumes");
      final int _cursorIndexOfDeviceVolumeOverrideEnabled = _cursor.getColumnIndexOrThrow("device_volume_override_enabled");
      final int _cursorIndexOfCriticalListeningEnabled = _cursor.getColumnIndexOrThrow("critical_listening_enabled");
      final int _cursorIndexOfShuffleAvailable = _cursor.getColumnIndexOrThrow("shuffle_available");
      final int _cursorIndexOfShuffleEnabled = _cursor.getColumnIndexOrThrow("shuffle_enabled");
      final int _cursorIndexOfRepeatModeAvailable = _cursor.getColumnIndexOrThrow("repeat_mode_available");
      final int _cursorIndexOfRepeatModeEnum = _cursor.getColumnIndexOrThrow("repeat_mode");
      final int _cursorIndexOfSortPosition = _cursor.getColumnIndexOrThrow("sort_position");
      final int _cursorIndexOfPresetType = _cursor.getColumnIndexOrThrow("preset_type");
      final int _cursorIndexOfTransferToSpeakerEnabled = _cursor.getColumnIndexOrThrow("transfer_to_speaker_enabled");
      // Sized from the row count to avoid regrowth; zero rows yield an empty list, never null.
      final List<PresetRecord> _result = new ArrayList<PresetRecord>(_cursor.getCount());
      // Rows are added in the order the query returns them, so any sorting must come from its SQL.
      while(_cursor.moveToNext()) {
        final long _tmpTimeCreated;
        _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        final String _tmpAudioContentSourceDescription;
        _tmpAudioContentSourceDescription = _cursor.getString(_cursorIndexOfAudioContentSourceDescription);
        final String _tmpPresetName;
        _tmpPresetName = _cursor.getString(_cursorIndexOfPresetName);
        final String _tmpPresetArtUrl;
        _tmpPresetArtUrl = _cursor.getString(_cursorIndexOfPresetArtUrl);
        final String _tmpPresetContainer;
        _tmpPresetContainer = _cursor.getString(_cursorIndexOfPresetContainer);
        final String _tmpPresetPath;
        _tmpPresetPath = _cursor.getString(_cursorIndexOfPresetPath);
        final String _tmpExtraData;
        _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
        final String _tmpAudioQuality;
        _tmpAudioQuality = _cursor.getString(_cursorIndexOfPresetAudioQuality);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final List<String> _tmpDeviceIds;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDeviceIds);
        // Converts the JSON text back to a list. A NULL column reaches the converter as null, and
        // its result is stored as is.
        _tmpDeviceIds = StringListJson.fromJson(_tmp);
        final List<Integer> _tmpDeviceVolumes;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfDeviceVolumes);
        _tmpDeviceVolumes = IntegerListJson.fromJson(_tmp_1);
        final List<Boolean> _tmpDeviceVolumeOverrideEnabled;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfDeviceVolumeOverrideEnabled);
        _tmpDeviceVolumeOverrideEnabled = BooleanListJson.fromJson(_tmp_2);
        final boolean _tmpCriticalListeningEnabled;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfCriticalListeningEnabled);
        // Any non-zero stored value counts as true, matching the 1 or 0 written on insert.
        _tmpCriticalListeningEnabled = _tmp_3 != 0;
        final boolean _tmpShuffleAvailable;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfShuffleAvailable);
        _tmpShuffleAvailable = _tmp_4 != 0;
        final boolean _tmpShuffleEnabled;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfShuffleEnabled);
        _tmpShuffleEnabled = _tmp_5 != 0;
        final boolean _tmpRepeatModeAvailable;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfRepeatModeAvailable);
        _tmpRepeatModeAvailable = _tmp_6 != 0;
        final RepeatMode _tmpRepeatModeEnum;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfRepeatModeEnum);
        // Turns the integer back into the enum via RepeatModeConverter.fromInt, the inverse of the
        // toInt used when writing.
        _tmpRepeatModeEnum = RepeatModeConverter.fromInt(_tmp_7);
        final int _tmpSortPosition;
        _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
        final int _tmpPresetType;
        _tmpPresetType = _cursor.getInt(_cursorIndexOfPresetType);
        final boolean _tmpTransferToSpeakerEnabled;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfTransferToSpeakerEnabled);
        _tmpTransferToSpeakerEnabled = _tmp_8 != 0;
        // Constructor arguments follow the column order of the insert, twenty values per row.
        _entity = new PresetRecord(_tmpTimeCreated,_tmpAudioContentSourceDescription,_tmpPresetName,_tmpPresetArtUrl,_tmpPresetContainer,_tmpPresetPath,_tmpExtraData,_tmpAudioQuality,_tmpUsername,_tmpDeviceIds,_tmpDeviceVolumes,_tmpDeviceVolumeOverrideEnabled,_tmpCriticalListeningEnabled,_tmpShuffleAvailable,_tmpShuffleEnabled,_tmpRepeatModeAvailable,_tmpRepeatModeEnum,_tmpSortPosition,_tmpPresetType,_tmpTransferToSpeakerEnabled);
        _result.add(_entity);
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor even when a converter or column lookup throws.
      _cursor.close();
    }
  }
}
