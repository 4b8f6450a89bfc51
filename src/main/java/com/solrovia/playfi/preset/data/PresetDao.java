package com.solrovia.playfi.preset.data;

import androidx.lifecycle.LiveData;

import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.util.List;

/**
 * The Data Access Object for the preset_table.
 */
public interface PresetDao {

    /**
     * Retrieves the number of preset records with a given preset type
     * @param presetType the preset type to use to narrow the search
     * @return the number of preset records of given preset type
     */
    int countPresetsOfType(int presetType);

    /**
     * Deletes the oldest preset of a given preset type
     * @param presetType the preset type to use to narrow the search
     */
    void deleteOldestPresetOfType(int presetType);

    /**
     * Deletes the given preset record
     * @param presetRecord the preset record to delete
     */
    void deletePreset(PresetRecord presetRecord);

    /**
     * Retrieves the live data of the presets of a given preset type
     * @param presetType the preset type to look for
     * @return the live data list of presets of the given type
     */
    LiveData<List<PresetRecord>> getPresetsLiveDataByType(int presetType);

    /**
     * Retrieves a single live data preset item.
     * @param timeCreated the time the item was created
     * @param presetType the type of preset to return
     * @return the single LiveData preset item
     */
    LiveData<PresetRecord> getPresetLiveData(long timeCreated, int presetType);

    /**
     * Retrieves a preset item at a given type and time created
     * @param timeCreated the time the item was created
     * @param presetType the type of preset to return
     * @return the preset item with the specific time created and type
     */
    PresetRecord getPresetByTimeAndType(long timeCreated, int presetType);

    /**
     * Returns a list of preset entities given a preset type
     * @param presetType the type of preset to return
     * @return a list of entity records.
     */
    List<PresetRecord> getPresetsForType(int presetType);

    /**
     * Returns a list of all preset records stored in the database
     * @return a list of all preset entities in the database
     */
    List<PresetRecord> getAllPresets();

    /**
     * Returns a list of preset records of a given type
     * @param presetType the type of preset record to look for
     * @return a list of preset entities of the given type
     */
    List<PresetRecord> getPresetsByType(int presetType);

    /**
     * Updates a list of preset records in the database
     * @param presetRecords a list of preset records to be updated
     */
    void updatePresets(List<PresetRecord> presetRecords);

    /**
     * Inserts a single preset record in the database
     * @param presetRecord the preset record to be inserted
     */
    void insertPreset(PresetRecord presetRecord);

    /**
     * Updates a single preset record in the database
     * @param presetRecord the preset to be updated
     */
    void updatePreset(PresetRecord presetRecord);

    /**
     * Moves every other preset of the given type down one sort position
     * @param timeCreated the time created of the preset that keeps its position
     * @param presetType the preset type whose other presets move
     */
    void moveOtherPresetsDown(long timeCreated, int presetType);

    /**
     * Updates shuffle enabled for a specified preset item
     * @param timeCreated the time created of the preset
     * @param shuffleEnabled the new shuffle enabled status
     */
    void updateShuffleEnabled(long timeCreated, boolean shuffleEnabled);

    /**
     * Updates repeat mode for a specified preset item
     * @param timeCreated the time created of the preset
     * @param repeatMode the new repeat mode
     */
    void updateRepeatMode(long timeCreated, RepeatMode repeatMode);

    /**
     * Updates critical listening enabled for a specified preset item
     * @param timeCreated the time created of the preset
     * @param criticalListeningEnabled the new critical listening enabled status
     */
    void updateCriticalListening(long timeCreated, boolean criticalListeningEnabled);

    /**
     * Updates transfer to speaker enabled for a specified preset item
     * @param timeCreated the time created of the preset
     * @param transferToSpeakerEnabled the new transfer to speaker enabled status
     */
    void updateTransferToSpeaker(long timeCreated, boolean transferToSpeakerEnabled);
}
