/*
 * Reads and writes preset rows in the preset_table of a Room database on behalf of PresetDao
 * callers. The constructor builds one helper per write operation, each given this DAO and the
 * database, and every write method wraps its helper call in a transaction that commits only when
 * the call returns normally. The list and single-record reads bind arguments to a pooled
 * RoomSQLiteQuery, copy each cursor row column by column into a PresetRecord, and release the
 * cursor and query in finally. The JSON list converters decode three list columns, and integer
 * columns become booleans or a RepeatMode. The two LiveData methods do not run their query; they
 * hand the bound query and the database's query executor to a wrapper.
 */
package com.solrovia.playfi.preset.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.solrovia.playfi.preset.data.converters.BooleanListJson;
import com.solrovia.playfi.preset.data.converters.IntegerListJson;
import com.solrovia.playfi.preset.data.converters.RepeatModeConverter;
import com.solrovia.playfi.preset.data.converters.StringListJson;
import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method here overrides PresetDao, so callers normally see only that interface. The
 * class is final, so changing its behaviour means editing it, not subclassing it.
 */
public final class PresetDataAccess implements PresetDao {

    /**
     * Package-private rather than private, so other classes in this package can read it. Every
     * transaction, query and executor lookup in this class goes through this single instance.
     */
    final androidx.room.RoomDatabase database;

    /**
     * Raw type, so the compiler does not check that a PresetRecord is what gets inserted. It is
     * created once in the constructor and reused by insertPreset for every call.
     */
    private final androidx.room.EntityInsertionAdapter
            insertPresetAdapter;

    /**
     * Used only by deletePreset. Room's handle returns the number of rows affected, but
     * deletePreset discards that count.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter
            deletePresetAdapter;

    /**
     * Shared by updatePreset, which calls handle for one record, and updatePresets, which calls
     * handleMultiple for a list. Any change to this helper affects both paths.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter
            updatePresetAdapter;

    /**
     * Used only by moveOtherPresetsDown. Its statement is bound with timeCreated at index 1 and
     * presetType at index 2.
     */
    private final androidx.room.SharedSQLiteStatement updateSortPositionAdapter;

    private final androidx.room.SharedSQLiteStatement deleteAllAdapter;

    /**
     * Used only by updateShuffleEnabled. The new flag goes to index 1 as 1 or 0, and timeCreated
     * goes to index 2.
     */
    private final androidx.room.SharedSQLiteStatement updateShuffleEnabledAdapter;

    /**
     * Used only by updateRepeatMode. The converted repeat mode goes to index 1 and timeCreated to
     * index 2.
     */
    private final androidx.room.SharedSQLiteStatement updateRepeatModeAdapter;

    /**
     * Used only by updateCriticalListening, with the same binding layout as the shuffle statement:
     * flag at index 1, timeCreated at index 2.
     */
    private final androidx.room.SharedSQLiteStatement updateCriticalListeningAdapter;

    /**
     * Used only by updateTransferToSpeaker, with the flag at index 1 and timeCreated at index 2.
     */
    private final androidx.room.SharedSQLiteStatement updateTransferToSpeakerAdapter;

    /**
     * Used only by deleteOldestPresetOfType. It is the one shared statement here bound with a
     * single argument, presetType.
     */
    private final androidx.room.SharedSQLiteStatement deleteOldestAdapter;

    /**
     * Builds each helper once, eagerly, and keeps it for the life of this DAO. All later calls
     * therefore share these instances through acquire and release or handle, rather than compiling
     * new statements per call.
     */
    public PresetDataAccess(androidx.room.RoomDatabase database) {
        this.database = database;
        insertPresetAdapter = new PresetInsertionAdapter(this, database);
        deletePresetAdapter = new PresetDeletionAdapter(this, database);
        updatePresetAdapter = new PresetUpdateAdapter(this, database);
        updateSortPositionAdapter =  new PresetSortPositionStatement(this, database);
        deleteAllAdapter = new PresetDeleteAllStatement(this, database);
        updateShuffleEnabledAdapter = new PresetShuffleUpdateStatement(this, database);
        updateRepeatModeAdapter = new PresetRepeatModeUpdateStatement(this, database);
        updateCriticalListeningAdapter = new PresetCriticalListeningUpdateStatement(this, database);
        updateTransferToSpeakerAdapter = new PresetTransferToSpeakerUpdateStatement(this, database);

        deleteOldestAdapter = new PresetDeleteOldestStatement(this, database);
    }

    /**
     * If handle throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
     * the update back; the exception then reaches the caller unchanged.
     */
    @Override
    public void updatePreset(PresetRecord presetRecord) {
        database.beginTransaction();
        try {
            // Room's handle returns an affected-row count, which is dropped here, so a record that
            // matches no row is not reported to the caller.
            updatePresetAdapter.handle(presetRecord);
            // Marking the transaction successful must come after the update and before
            // endTransaction. Otherwise endTransaction would treat the transaction as failed and
            // discard the change.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Same commit-or-roll-back pattern as updatePreset. What happens when a row with the same key
     * already exists is decided by the insert SQL inside PresetInsertionAdapter, not here.
     */
    @Override
    public void insertPreset(PresetRecord presetRecord) {

        database.beginTransaction();
        try {
            // The return value of insert is not used, so the caller learns nothing about the new
            // row id.
            insertPresetAdapter.insert(presetRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counts the number of {@link PresetRecord} of a specific preset type.
     *
     * @param presetType The type of records to be counted.
     * @return Number of records of the given preset type.
     */
    @Override
    public int countPresetsOfType(int presetType) {

        // COUNT over preset_type skips nulls, but the equality test already excludes null types,
        // so the result equals the number of matching rows. For example, three rows with
        // preset_type 2 and presetType 2 give 3. No transaction is opened for this read.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT COUNT(preset_type) FROM preset_table WHERE preset_type = ?", 1);
        int _argIndex = 1;
        // SQLite bind indices start at 1, not 0. The int presetType is widened to long for
        // bindLong.
        _statement.bindLong(_argIndex, presetType);
        final Cursor _cursor = database.query(_statement);
        try {
            // An aggregate query without GROUP BY yields exactly one row, so moveToFirst succeeds
            // even with no matches and getInt(0) then returns 0. The else branch only covers a
            // cursor that comes back empty.
            if (_cursor.moveToFirst()) {
                return _cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            // The cursor is closed in finally, so it is released even if getInt throws.
            // _statement.release() follows on the same path.
            _cursor.close();
            _statement.release();

        }
    }

    /**
     * Retrieves presets of a specific type ordered from lowest to highest sort position and then by
     * newest creation time.
     *
     * @param presetType The type of the presets to be retrieved.
     * @return {@link List} of {@link PresetRecord} containing all the records retrieved.
     */
    @Override
    public List<PresetRecord> getPresetsForType(int presetType) {
        // Sort order example: rows (sort_position 0, time_created 100), (0, 200) and (1, 50) come
        // back as 200, then 100, then 50. Within the same sort position, the newest time_created
        // comes first.
        final String _sql = "SELECT * from preset_table WHERE preset_type = ? ORDER BY sort_position ASC, time_created DESC";
        // The 1 is the placeholder count. The query object comes from Room's pool and must be
        // released, which the finally block below does.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, presetType);
        // Runs the query directly on the calling thread with no surrounding transaction.
        final Cursor _cursor = database.query(_statement);
        try {
            // Each column index is looked up by name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a listed column is absent from the result, so
            // renaming a column in the table requires renaming it here and in the other three read
            // methods.
            final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("time_created");
            final int _cursorIndexOfAudioContentSourceDescription = _cursor.getColumnIndexOrThrow("audio_content_source_description");
            final int _cursorIndexOfPresetName = _cursor.getColumnIndexOrThrow("preset_name");
            final int _cursorIndexOfPresetArtUrl = _cursor.getColumnIndexOrThrow("preset_art_url");
            final int _cursorIndexOfPresetContainerId = _cursor.getColumnIndexOrThrow("preset_container");
            final int _cursorIndexOfPresetPath = _cursor.getColumnIndexOrThrow("preset_path");
            final int _cursorIndexOfPresetExtraData = _cursor.getColumnIndexOrThrow("preset_extra_data");
            final int _cursorIndexOfPresetAudioQuality = _cursor.getColumnIndexOrThrow("preset_audio_quality");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfDeviceIds = _cursor.getColumnIndexOrThrow("device_ids");
            final int _cursorIndexOfDeviceVolumes = _cursor.getColumnIndexOrThrow("device_volumes");
            final int _cursorIndexOfDeviceVolumeOverrides = _cursor.getColumnIndexOrThrow("device_volume_override_enabled");
            final int _cursorIndexOfCriticalListeningEnabled = _cursor.getColumnIndexOrThrow("critical_listening_enabled");
            final int _cursorIndexOfShuffleAvailable = _cursor.getColumnIndexOrThrow("shuffle_available");
            final int _cursorIndexOfShuffleEnabled = _cursor.getColumnIndexOrThrow("shuffle_enabled");
            final int _cursorIndexOfRepeatModeAvailable = _cursor.getColumnIndexOrThrow("repeat_mode_available");
            final int _cursorIndexOfRepeatMode = _cursor.getColumnIndexOrThrow("repeat_mode");
            final int _cursorIndexOfSortPosition = _cursor.getColumnIndexOrThrow("sort_position");
            final int _cursorIndexOfPresetType = _cursor.getColumnIndexOrThrow("preset_type");
            final int _cursorIndexOfTransferToSpeakerEnabled = _cursor.getColumnIndexOrThrow("transfer_to_speaker_enabled");
            // getCount sizes the list up front. When no rows match, the loop body never runs and
            // an empty list, never null, is returned.
            final List<PresetRecord> _result = new ArrayList<PresetRecord>(_cursor.getCount());
            // The cursor starts before the first row, so the first moveToNext lands on row 0, and
            // the loop ends when it returns false after the last row.
            while (_cursor.moveToNext()) {
                final PresetRecord _item;
                final long _tmpTimeCreated;
                _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
                final String _tmpAudioContentSourceDescription;
                // The Android cursor returns null for an SQL NULL in a text column, so any of
                // these String fields may be null in the built record.
                _tmpAudioContentSourceDescription = _cursor.getString(_cursorIndexOfAudioContentSourceDescription);
                final String _tmpPresetName;
                _tmpPresetName = _cursor.getString(_cursorIndexOfPresetName);
                final String _tmpPresetArtUrl;
                _tmpPresetArtUrl = _cursor.getString(_cursorIndexOfPresetArtUrl);
                final String _tmpPresetContainer;
                _tmpPresetContainer = _cursor.getString(_cursorIndexOfPresetContainerId);
                final String _tmpPresetPath;
                _tmpPresetPath = _cursor.getString(_cursorIndexOfPresetPath);
                final String _tmpPresetExtraData;
                _tmpPresetExtraData = _cursor.getString(_cursorIndexOfPresetExtraData);
                final String _tmpPresetAudioQuality;
                _tmpPresetAudioQuality = _cursor.getString(_cursorIndexOfPresetAudioQuality);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final List<String> _tmpDeviceIds;
                // The three device columns are decoded independently from JSON text. Nothing here
                // checks that the id, volume and override lists have the same length.
                _tmpDeviceIds = StringListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceIds));
                final List<Integer> _tmpDeviceVolumes;
                _tmpDeviceVolumes = IntegerListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumes));
                final List<Boolean> _tmpDeviceVolumeOverrideEnabled;
                _tmpDeviceVolumeOverrideEnabled = BooleanListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumeOverrides));
                final boolean _tmpCriticalListeningEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfCriticalListeningEnabled);
                // Booleans are stored as integers, and any non-zero value counts as true: 1 gives
                // true, 0 gives false, and 2 would also give true. The write methods store only 1
                // or 0.
                _tmpCriticalListeningEnabled = _tmp != 0;
                final boolean _tmpShuffleAvailable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShuffleAvailable);
                _tmpShuffleAvailable = _tmp_1 != 0;
                final boolean _tmpShuffleEnabled;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfShuffleEnabled);
                _tmpShuffleEnabled = _tmp_2 != 0;
                final boolean _tmpRepeatModeAvailable;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRepeatModeAvailable);
                _tmpRepeatModeAvailable = _tmp_3 != 0;
                final RepeatMode _tmpRepeatMode;
                // The integer column is mapped back to a RepeatMode by
                // RepeatModeConverter.fromInt, the reverse of the toInt used by updateRepeatMode.
                // Both directions must agree for a stored mode to read back unchanged.
                _tmpRepeatMode = RepeatModeConverter.fromInt(_cursor.getInt(_cursorIndexOfRepeatMode));
                final int _tmpSortPosition;
                _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
                final int _tmpPresetType;
                _tmpPresetType = _cursor.getInt(_cursorIndexOfPresetType);
                final boolean _tmpTransferToSpeakerEnabled;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTransferToSpeakerEnabled);
                _tmpTransferToSpeakerEnabled = _tmp_4 != 0;
                // The arguments follow PresetRecord's constructor order positionally. With eight
                // String and five boolean arguments, swapping two of the same type would still
                // compile but put values in the wrong fields.
                _item = new PresetRecord(_tmpTimeCreated,_tmpAudioContentSourceDescription,_tmpPresetName,_tmpPresetArtUrl,_tmpPresetContainer,_tmpPresetPath,_tmpPresetExtraData,_tmpPresetAudioQuality,_tmpUsername,_tmpDeviceIds,_tmpDeviceVolumes,_tmpDeviceVolumeOverrideEnabled,_tmpCriticalListeningEnabled,_tmpShuffleAvailable,_tmpShuffleEnabled,_tmpRepeatModeAvailable,_tmpRepeatMode,_tmpSortPosition,_tmpPresetType,_tmpTransferToSpeakerEnabled);
                _result.add(_item);
            }
            // Returning from inside try still runs finally, so the cursor is closed and the query
            // released before the list reaches the caller.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();

        }
    }

    /**
     * Same transaction pattern as updatePreset. If handle throws, nothing is committed and the
     * exception propagates.
     */
    @Override
    public void deletePreset(PresetRecord presetRecord) {
        database.beginTransaction();
        try {
            // The deletion count returned by handle is ignored, so deleting a record with no
            // matching row completes silently.
            deletePresetAdapter.handle(presetRecord);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The affected-row count from executeUpdateDelete is discarded, so callers cannot tell whether
     * any rows changed.
     */
    @Override
    public void moveOtherPresetsDown(long timeCreated, int presetType) {
        // updateSortPositionAdapter.acquire() runs before the try. If it throws, neither
        // database.beginTransaction() nor the release in finally runs.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateSortPositionAdapter.acquire();
        database.beginTransaction();
        try {
            // This statement takes timeCreated at index 1 and presetType at index 2. That is the
            // reverse of the other update methods here, and the order must follow the placeholders
            // in the SQL held by PresetSortPositionStatement.
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, timeCreated);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, presetType);
            // database.setTransactionSuccessful() is reached only when executeUpdateDelete() returns
            // without throwing. database.endTransaction() in finally runs on both paths.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement goes back through release(_stmt) after database.endTransaction(),
            // whether the update succeeded or threw.
            updateSortPositionAdapter.release(_stmt);
        }
    }

    /**
     * Only timeCreated identifies the target, with no preset type bound, so the row match rests on
     * whatever columns the SQL in PresetTransferToSpeakerUpdateStatement tests.
     */
    @Override
    public void updateTransferToSpeaker(long timeCreated, boolean transferToSpeakerType) {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateTransferToSpeakerAdapter.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            // true is stored as 1 and false as 0, which the read methods turn back with the
            // non-zero test.
            _tmp = transferToSpeakerType ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            // Value first, key second. Swapping these two binds would write the timestamp into the
            // flag column and match rows by the flag value.
            _stmt.bindLong(_argIndex, timeCreated);
            _stmt.executeUpdateDelete();
            // As in moveOtherPresetsDown, this is reached only if executeUpdateDelete returns
            // normally, and the release in finally returns the shared statement either way.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateTransferToSpeakerAdapter.release(_stmt);
        }
    }

    /**
     * All records are updated inside one transaction, so if any single update throws, the changes
     * already made for earlier records roll back too. An empty list commits a transaction with no
     * changes.
     */
    @Override
    public void updatePresets(List<PresetRecord> presetRecords) {
        database.beginTransaction();
        try {
            // handleMultiple applies the update helper to each record in iteration order and
            // returns the total affected count, which is dropped here.
            updatePresetAdapter.handleMultiple(presetRecords);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The parameter named available is what gets stored: true binds 1 and false binds 0 at index
     * 1, with timeCreated at index 2.
     */
    @Override
    public void updateShuffleEnabled(long timeCreated, boolean available) {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateShuffleEnabledAdapter.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            _tmp = available ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, timeCreated);
            // The update's row count is ignored, so a timeCreated that matches no row leaves the
            // table unchanged without any signal to the caller.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateShuffleEnabledAdapter.release(_stmt);
        }
    }

    /**
     * Same binding layout and transaction pattern as updateShuffleEnabled, using the
     * critical-listening statement instead.
     */
    @Override
    public void updateCriticalListening(long timeCreated, boolean available) {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateCriticalListeningAdapter.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            _tmp = available ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, timeCreated);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateCriticalListeningAdapter.release(_stmt);
        }
    }

    /**
     * Returns at once without touching the database on the calling thread. The query work is left
     * to PresetListLiveData, which receives this DAO, the database's query executor and the bound
     * query.
     */
    @Override
    public LiveData<List<PresetRecord>> getPresetsLiveDataByType(int presetType) {
        // Same query and order as getPresetsByType. The statement is not released here; it passes,
        // together with this and database.getQueryExecutor(), to PresetListLiveData, and that
        // object's getLiveData() result is returned.
        final String _sql = "SELECT * from preset_table WHERE preset_type = ? ORDER BY sort_position ASC, time_created DESC";
        // The query is acquired from Room's pool here, but ownership passes to PresetListLiveData,
        // so it is not released in this method.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, presetType);
        return new PresetListLiveData(this, database.getQueryExecutor(), _statement).getLiveData();
    }

    /**
     * Returns a LiveData of at most one record, keyed on both timeCreated and presetType. Like the
     * list variant, it runs no query before returning.
     */
    @Override
    public LiveData<PresetRecord> getPresetLiveData(long timeCreated, int presetType) {
        final String _sql = "SELECT * from preset_table WHERE time_created = ? AND preset_type = ?";
        // Two placeholders, bound in the same order they appear in the SQL: timeCreated first,
        // then presetType.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeCreated);
        _argIndex = 2;
        _statement.bindLong(_argIndex, presetType);
        // The bound query is handed to PresetLiveData without being released here, so that object
        // owns it from this point.
        return new PresetLiveData(this, database.getQueryExecutor(), _statement).getLiveData();
    }

    /**
     * Same transaction and statement pattern as the flag updates, but the value bound at index 1
     * comes from converting the RepeatMode.
     */
    @Override
    public void updateRepeatMode(long timeCreated, RepeatMode repeatMode) {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateRepeatModeAdapter.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            final long _tmp;
            // The stored integer for each RepeatMode comes from RepeatModeConverter.toInt.
            // Changing that mapping without changing fromInt would make stored modes read back as
            // different values.
            _tmp = RepeatModeConverter.toInt(repeatMode);
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, timeCreated);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateRepeatModeAdapter.release(_stmt);
        }
    }

    /**
     * Which row counts as oldest is decided by the SQL held in PresetDeleteOldestStatement. This
     * method only binds the type and runs the statement once inside a transaction.
     */
    @Override
    public void deleteOldestPresetOfType(int presetType) {
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteOldestAdapter.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            // presetType is the only argument and goes to index 1.
            _stmt.bindLong(_argIndex, presetType);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteOldestAdapter.release(_stmt);
        }
    }

    @Override
    public List<PresetRecord> getAllPresets() {
        // There is no WHERE clause, so presets of every type come back in one list. Ordering is by
        // sort_position across all types, so for example a type 1 row and a type 2 row with
        // sort_position 0 both come before any row with sort_position 1.
        final String _sql = "SELECT * from preset_table ORDER BY sort_position ASC, time_created DESC";
        // Zero placeholders, so nothing is bound before the query runs.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("time_created");
            final int _cursorIndexOfAudioContentSourceDescription = _cursor.getColumnIndexOrThrow("audio_content_source_description");
            final int _cursorIndexOfPresetName = _cursor.getColumnIndexOrThrow("preset_name");
            final int _cursorIndexOfPresetArtUrl = _cursor.getColumnIndexOrThrow("preset_art_url");
            final int _cursorIndexOfPresetContainerId = _cursor.getColumnIndexOrThrow("preset_container");
            final int _cursorIndexOfPresetPath = _cursor.getColumnIndexOrThrow("preset_path");
            final int _cursorIndexOfPresetExtraData = _cursor.getColumnIndexOrThrow("preset_extra_data");
            final int _cursorIndexOfPresetAudioQuality = _cursor.getColumnIndexOrThrow("preset_audio_quality");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfDeviceIds = _cursor.getColumnIndexOrThrow("device_ids");
            final int _cursorIndexOfDeviceVolumes = _cursor.getColumnIndexOrThrow("device_volumes");
            final int _cursorIndexOfDeviceVolumeOverrides = _cursor.getColumnIndexOrThrow("device_volume_override_enabled");
            final int _cursorIndexOfCriticalListeningEnabled = _cursor.getColumnIndexOrThrow("critical_listening_enabled");
            final int _cursorIndexOfShuffleAvailable = _cursor.getColumnIndexOrThrow("shuffle_available");
            final int _cursorIndexOfShuffleEnabled = _cursor.getColumnIndexOrThrow("shuffle_enabled");
            final int _cursorIndexOfRepeatModeAvailable = _cursor.getColumnIndexOrThrow("repeat_mode_available");
            final int _cursorIndexOfRepeatMode = _cursor.getColumnIndexOrThrow("repeat_mode");
            final int _cursorIndexOfSortPosition = _cursor.getColumnIndexOrThrow("sort_position");
            final int _cursorIndexOfPresetType = _cursor.getColumnIndexOrThrow("preset_type");
            final int _cursorIndexOfTransferToSpeakerEnabled = _cursor.getColumnIndexOrThrow("transfer_to_speaker_enabled");
            // Empty table gives an empty list, sized by getCount like the typed queries.
            final List<PresetRecord> _result = new ArrayList<PresetRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PresetRecord _item;
                final long _tmpTimeCreated;
                _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
                final String _tmpAudioContentSourceDescription;
                _tmpAudioContentSourceDescription = _cursor.getString(_cursorIndexOfAudioContentSourceDescription);
                final String _tmpPresetName;
                _tmpPresetName = _cursor.getString(_cursorIndexOfPresetName);
                final String _tmpPresetArtUrl;
                _tmpPresetArtUrl = _cursor.getString(_cursorIndexOfPresetArtUrl);
                final String _tmpPresetContainer;
                _tmpPresetContainer = _cursor.getString(_cursorIndexOfPresetContainerId);
                final String _tmpPresetPath;
                _tmpPresetPath = _cursor.getString(_cursorIndexOfPresetPath);
                final String _tmpPresetExtraData;
                _tmpPresetExtraData = _cursor.getString(_cursorIndexOfPresetExtraData);
                final String _tmpPresetAudioQuality;
                _tmpPresetAudioQuality = _cursor.getString(_cursorIndexOfPresetAudioQuality);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final List<String> _tmpDeviceIds;
                _tmpDeviceIds = StringListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceIds));
                final List<Integer> _tmpDeviceVolumes;
                _tmpDeviceVolumes = IntegerListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumes));
                final List<Boolean> _tmpDeviceVolumeOverrideEnabled;
                _tmpDeviceVolumeOverrideEnabled = BooleanListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumeOverrides));
                final boolean _tmpCriticalListeningEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfCriticalListeningEnabled);
                _tmpCriticalListeningEnabled = _tmp != 0;
                final boolean _tmpShuffleAvailable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShuffleAvailable);
                _tmpShuffleAvailable = _tmp_1 != 0;
                final boolean _tmpShuffleEnabled;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfShuffleEnabled);
                _tmpShuffleEnabled = _tmp_2 != 0;
                final boolean _tmpRepeatModeAvailable;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRepeatModeAvailable);
                _tmpRepeatModeAvailable = _tmp_3 != 0;
                final RepeatMode _tmpRepeatMode;
                // The repeat mode is decoded through the same converter as in the typed list
                // reads, so all read paths agree on the mapping.
                _tmpRepeatMode = RepeatModeConverter.fromInt(_cursor.getInt(_cursorIndexOfRepeatMode));
                final int _tmpSortPosition;
                _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
                final int _tmpPresetType;
                _tmpPresetType = _cursor.getInt(_cursorIndexOfPresetType);
                final boolean _tmpTransferToSpeakerEnabled;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTransferToSpeakerEnabled);
                _tmpTransferToSpeakerEnabled = _tmp_4 != 0;
                _item = new PresetRecord(_tmpTimeCreated,_tmpAudioContentSourceDescription,_tmpPresetName,_tmpPresetArtUrl,_tmpPresetContainer,_tmpPresetPath,_tmpPresetExtraData,_tmpPresetAudioQuality,_tmpUsername,_tmpDeviceIds,_tmpDeviceVolumes,_tmpDeviceVolumeOverrideEnabled,_tmpCriticalListeningEnabled,_tmpShuffleAvailable,_tmpShuffleEnabled,_tmpRepeatModeAvailable,_tmpRepeatMode,_tmpSortPosition,_tmpPresetType,_tmpTransferToSpeakerEnabled);
                _result.add(_item);
            }
            // Like the other list reads, each call builds a new list, so changes to it do not
            // affect the table or other callers.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();

        }
    }

    /**
     * Runs the same SQL, with the same column mapping, as getPresetsForType. Each call issues a
     * fresh query and returns a new list.
     */
    @Override
    public List<PresetRecord> getPresetsByType(int presetType) {
        final String _sql = "SELECT * from preset_table WHERE preset_type = ? ORDER BY sort_position ASC, time_created DESC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, presetType);
        // The cursor is closed and the pooled query released in finally, including when a
        // converter or getColumnIndexOrThrow throws during mapping.
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("time_created");
            final int _cursorIndexOfAudioContentSourceDescription = _cursor.getColumnIndexOrThrow("audio_content_source_description");
            final int _cursorIndexOfPresetName = _cursor.getColumnIndexOrThrow("preset_name");
            final int _cursorIndexOfPresetArtUrl = _cursor.getColumnIndexOrThrow("preset_art_url");
            final int _cursorIndexOfPresetContainerId = _cursor.getColumnIndexOrThrow("preset_container");
            final int _cursorIndexOfPresetPath = _cursor.getColumnIndexOrThrow("preset_path");
            final int _cursorIndexOfPresetExtraData = _cursor.getColumnIndexOrThrow("preset_extra_data");
            final int _cursorIndexOfPresetAudioQuality = _cursor.getColumnIndexOrThrow("preset_audio_quality");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfDeviceIds = _cursor.getColumnIndexOrThrow("device_ids");
            final int _cursorIndexOfDeviceVolumes = _cursor.getColumnIndexOrThrow("device_volumes");
            final int _cursorIndexOfDeviceVolumeOverrides = _cursor.getColumnIndexOrThrow("device_volume_override_enabled");
            final int _cursorIndexOfCriticalListeningEnabled = _cursor.getColumnIndexOrThrow("critical_listening_enabled");
            final int _cursorIndexOfShuffleAvailable = _cursor.getColumnIndexOrThrow("shuffle_available");
            final int _cursorIndexOfShuffleEnabled = _cursor.getColumnIndexOrThrow("shuffle_enabled");
            final int _cursorIndexOfRepeatModeAvailable = _cursor.getColumnIndexOrThrow("repeat_mode_available");
            final int _cursorIndexOfRepeatMode = _cursor.getColumnIndexOrThrow("repeat_mode");
            final int _cursorIndexOfSortPosition = _cursor.getColumnIndexOrThrow("sort_position");
            final int _cursorIndexOfPresetType = _cursor.getColumnIndexOrThrow("preset_type");
            final int _cursorIndexOfTransferToSpeakerEnabled = _cursor.getColumnIndexOrThrow("transfer_to_speaker_enabled");
            final List<PresetRecord> _result = new ArrayList<PresetRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PresetRecord _item;
                final long _tmpTimeCreated;
                _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
                final String _tmpAudioContentSourceDescription;
                _tmpAudioContentSourceDescription = _cursor.getString(_cursorIndexOfAudioContentSourceDescription);
                final String _tmpPresetName;
                _tmpPresetName = _cursor.getString(_cursorIndexOfPresetName);
                final String _tmpPresetArtUrl;
                _tmpPresetArtUrl = _cursor.getString(_cursorIndexOfPresetArtUrl);
                final String _tmpPresetContainer;
                _tmpPresetContainer = _cursor.getString(_cursorIndexOfPresetContainerId);
                final String _tmpPresetPath;
                _tmpPresetPath = _cursor.getString(_cursorIndexOfPresetPath);
                final String _tmpPresetExtraData;
                _tmpPresetExtraData = _cursor.getString(_cursorIndexOfPresetExtraData);
                final String _tmpPresetAudioQuality;
                _tmpPresetAudioQuality = _cursor.getString(_cursorIndexOfPresetAudioQuality);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final List<String> _tmpDeviceIds;
                _tmpDeviceIds = StringListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceIds));
                final List<Integer> _tmpDeviceVolumes;
                _tmpDeviceVolumes = IntegerListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumes));
                final List<Boolean> _tmpDeviceVolumeOverrideEnabled;
                _tmpDeviceVolumeOverrideEnabled = BooleanListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumeOverrides));
                final boolean _tmpCriticalListeningEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfCriticalListeningEnabled);
                _tmpCriticalListeningEnabled = _tmp != 0;
                final boolean _tmpShuffleAvailable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShuffleAvailable);
                _tmpShuffleAvailable = _tmp_1 != 0;
                final boolean _tmpShuffleEnabled;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfShuffleEnabled);
                _tmpShuffleEnabled = _tmp_2 != 0;
                final boolean _tmpRepeatModeAvailable;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRepeatModeAvailable);
                _tmpRepeatModeAvailable = _tmp_3 != 0;
                final RepeatMode _tmpRepeatMode;
                _tmpRepeatMode = RepeatModeConverter.fromInt(_cursor.getInt(_cursorIndexOfRepeatMode));
                final int _tmpSortPosition;
                _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
                final int _tmpPresetType;
                _tmpPresetType = _cursor.getInt(_cursorIndexOfPresetType);
                final boolean _tmpTransferToSpeakerEnabled;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTransferToSpeakerEnabled);
                _tmpTransferToSpeakerEnabled = _tmp_4 != 0;
                _item = new PresetRecord(_tmpTimeCreated,_tmpAudioContentSourceDescription,_tmpPresetName,_tmpPresetArtUrl,_tmpPresetContainer,_tmpPresetPath,_tmpPresetExtraData,_tmpPresetAudioQuality,_tmpUsername,_tmpDeviceIds,_tmpDeviceVolumes,_tmpDeviceVolumeOverrideEnabled,_tmpCriticalListeningEnabled,_tmpShuffleAvailable,_tmpShuffleEnabled,_tmpRepeatModeAvailable,_tmpRepeatMode,_tmpSortPosition,_tmpPresetType,_tmpTransferToSpeakerEnabled);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();

        }
    }

    /**
     * Looks up one record by the pair of timeCreated and presetType and returns null when none
     * matches.
     */
    @Override
    public PresetRecord getPresetByTimeAndType(long timeCreated, int presetType) {
        // Both values are compared for equality, so a preset with the right time but another type
        // is not returned.
        final String _sql = "SELECT * from preset_table WHERE time_created = ? AND preset_type = ?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timeCreated);
        _argIndex = 2;
        _statement.bindLong(_argIndex, presetType);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfTimeCreated = _cursor.getColumnIndexOrThrow("time_created");
            final int _cursorIndexOfAudioContentSourceDescription = _cursor.getColumnIndexOrThrow("audio_content_source_description");
            final int _cursorIndexOfPresetName = _cursor.getColumnIndexOrThrow("preset_name");
            final int _cursorIndexOfPresetArtUrl = _cursor.getColumnIndexOrThrow("preset_art_url");
            final int _cursorIndexOfPresetContainerId = _cursor.getColumnIndexOrThrow("preset_container");
            final int _cursorIndexOfPresetPath = _cursor.getColumnIndexOrThrow("preset_path");
            final int _cursorIndexOfPresetExtraData = _cursor.getColumnIndexOrThrow("preset_extra_data");
            final int _cursorIndexOfPresetAudioQuality = _cursor.getColumnIndexOrThrow("preset_audio_quality");
            final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
            final int _cursorIndexOfDeviceIds = _cursor.getColumnIndexOrThrow("device_ids");
            final int _cursorIndexOfDeviceVolumes = _cursor.getColumnIndexOrThrow("device_volumes");
            final int _cursorIndexOfDeviceVolumeOverrides = _cursor.getColumnIndexOrThrow("device_volume_override_enabled");
            final int _cursorIndexOfCriticalListeningEnabled = _cursor.getColumnIndexOrThrow("critical_listening_enabled");
            final int _cursorIndexOfShuffleAvailable = _cursor.getColumnIndexOrThrow("shuffle_available");
            final int _cursorIndexOfShuffleEnabled = _cursor.getColumnIndexOrThrow("shuffle_enabled");
            final int _cursorIndexOfRepeatModeAvailable = _cursor.getColumnIndexOrThrow("repeat_mode_available");
            final int _cursorIndexOfRepeatMode = _cursor.getColumnIndexOrThrow("repeat_mode");
            final int _cursorIndexOfSortPosition = _cursor.getColumnIndexOrThrow("sort_position");
            final int _cursorIndexOfPresetType = _cursor.getColumnIndexOrThrow("preset_type");
            final int _cursorIndexOfTransferToSpeakerEnabled = _cursor.getColumnIndexOrThrow("transfer_to_speaker_enabled");
            final PresetRecord _result;
            // Only the first row is read. If more than one row matched the pair, the rest are
            // ignored, and which one comes first is not fixed because the SQL has no ORDER BY.
            if (_cursor.moveToFirst()) {
                final long _tmpTimeCreated;
                _tmpTimeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
                final String _tmpAudioContentSourceDescription;
                _tmpAudioContentSourceDescription = _cursor.getString(_cursorIndexOfAudioContentSourceDescription);
                final String _tmpPresetName;
                _tmpPresetName = _cursor.getString(_cursorIndexOfPresetName);
                final String _tmpPresetArtUrl;
                _tmpPresetArtUrl = _cursor.getString(_cursorIndexOfPresetArtUrl);
                final String _tmpPresetContainer;
                _tmpPresetContainer = _cursor.getString(_cursorIndexOfPresetContainerId);
                final String _tmpPresetPath;
                _tmpPresetPath = _cursor.getString(_cursorIndexOfPresetPath);
                final String _tmpPresetExtraData;
                _tmpPresetExtraData = _cursor.getString(_cursorIndexOfPresetExtraData);
                final String _tmpPresetAudioQuality;
                _tmpPresetAudioQuality = _cursor.getString(_cursorIndexOfPresetAudioQuality);
                final String _tmpUsername;
                _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
                final List<String> _tmpDeviceIds;
                _tmpDeviceIds = StringListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceIds));
                final List<Integer> _tmpDeviceVolumes;
                _tmpDeviceVolumes = IntegerListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumes));
                final List<Boolean> _tmpDeviceVolumeOverrideEnabled;
                _tmpDeviceVolumeOverrideEnabled = BooleanListJson.fromJson(_cursor.getString(_cursorIndexOfDeviceVolumeOverrides));
                final boolean _tmpCriticalListeningEnabled;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfCriticalListeningEnabled);
                _tmpCriticalListeningEnabled = _tmp != 0;
                final boolean _tmpShuffleAvailable;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfShuffleAvailable);
                _tmpShuffleAvailable = _tmp_1 != 0;
                final boolean _tmpShuffleEnabled;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfShuffleEnabled);
                _tmpShuffleEnabled = _tmp_2 != 0;
                final boolean _tmpRepeatModeAvailable;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRepeatModeAvailable);
                _tmpRepeatModeAvailable = _tmp_3 != 0;
                final RepeatMode _tmpRepeatMode;
                _tmpRepeatMode = RepeatModeConverter.fromInt(_cursor.getInt(_cursorIndexOfRepeatMode));
                final int _tmpSortPosition;
                _tmpSortPosition = _cursor.getInt(_cursorIndexOfSortPosition);
                final int _tmpPresetType;
                _tmpPresetType = _cursor.getInt(_cursorIndexOfPresetType);
                final boolean _tmpTransferToSpeakerEnabled;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfTransferToSpeakerEnabled);
                _tmpTransferToSpeakerEnabled = _tmp_4 != 0;
                // Built with the same positional argument order as in the list reads, so any
                // change to PresetRecord's constructor must be applied in all four places.
                _result = new PresetRecord(_tmpTimeCreated,_tmpAudioContentSourceDescription,_tmpPresetName,_tmpPresetArtUrl,_tmpPresetContainer,_tmpPresetPath,_tmpPresetExtraData,_tmpPresetAudioQuality,_tmpUsername,_tmpDeviceIds,_tmpDeviceVolumes,_tmpDeviceVolumeOverrideEnabled,_tmpCriticalListeningEnabled,_tmpShuffleAvailable,_tmpShuffleEnabled,_tmpRepeatModeAvailable,_tmpRepeatMode,_tmpSortPosition,_tmpPresetType,_tmpTransferToSpeakerEnabled);
            } else {
                // Callers get null rather than an exception when no row matches, so they must
                // check for null.
                _result = null;
            }
            return _result;
        } finally {
            // Runs after the return value is computed, so both the record and the null result
            // reach the caller only after the cursor and query are released.
            _cursor.close();
            _statement.release();

        }
    }


}
