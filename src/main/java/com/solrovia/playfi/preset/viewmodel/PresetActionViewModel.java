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
    public void setShuffleEnabled(long id, boolean shuffleEnabled) {
        repository.setShuffleEnabled(id, shuffleEnabled);
    }

    /**
     * Set transfer to speaker status for a single preset
     * @param id of the preset that needs to be modified
     */
    public void setTransferToSpeaker(long id, boolean transferToSpeakerEnabled) {
        repository.setTransferToSpeaker(id, transferToSpeakerEnabled);
    }

    /**
     * Set critical listening status for a single preset
     * @param id of the preset that needs to be modified
     */
    public void setCriticalListening(long id, boolean criticalListeningEnabled) {
        repository.setCriticalListening(id, criticalListeningEnabled);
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
     * Deletes a preset
     * @param record preset to delete
     */
    public void deletePreset(PresetRecord record) {
        repository.deletePreset(record);
    }

}
