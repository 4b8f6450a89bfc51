package com.solrovia.playfi.preset.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.sdk.controller.RepeatMode;

/**
 * Per-preset actions, each forwarded straight to the repository by id.
 */
public class PresetActionViewModel extends AndroidViewModel {

    // Repository of preset records
    private PresetRepository repository;

    public PresetActionViewModel(Application application) {
        super(application);
        repository = new PresetRepository(application);
    }

    /**
     * Get a single preset for preset actions
     * @param id the id of the preset that needs to be returned
     */
    public LiveData<PresetRecord> getPreset(long id) {
        return repository.getPreset(id);
    }

    /**
     * Update a single preset
     * @param preset preset that needs to be updated
     */
    public void updatePreset(PresetRecord preset) {
        repository.updatePreset(preset);
    }

    /**
     * Set shuffle status for a single preset
     * @param id of the preset that needs to be modified
     */
    public void setShuffleEnabled(long id, boolean isPinned) {
        // isPinned is passed to the repository as the shuffle flag.
        repository.setShuffleEnabled(id, isPinned);
    }

    /**
     * Set repeat status for a single preset
     * @param id of the preset that needs to be modified
     */
    public void setTransferToSpeaker(long id, boolean isSelected) {
        // isSelected is passed to the repository as the repeat flag.
        repository.setTransferToSpeaker(id, isSelected);
    }

    /**
     * Set critical listening status for a single preset
     * @param id of the preset that needs to be modified
     */
    public void setCriticalListening(long id, boolean isPinned) {
        // isPinned is passed to the repository as the critical-listening flag.
        repository.setCriticalListening(id, isPinned);
    }

    /**
     * Updates the playback state of a stored preset
     * @param id id of the preset
     * @param state new playback state
     */
    public void setRepeatMode(long id, RepeatMode state) {
        // Stores the given RepeatMode as the preset's playback state. It does not start playback.
        repository.setRepeatMode(id, state);
    }

    /**
     * Saves a preset
     * @param record preset to save
     */
    public void deletePreset(PresetRecord record) {
        repository.deletePreset(record);
    }

}
