package com.solrovia.playfi.preset.viewmodel;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.preset.data.PresetRepository;
import com.solrovia.playfi.preset.playback.PresetPlaybackCallback;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.widget.PriorityTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Both the playback task field and the task class are static, hence the lint suppression.
 */
@SuppressLint("StaticFieldLeak")
public class PresetListViewModel extends AndroidViewModel {

    // Repository of preset records
    private final PresetRepository repository;
    // List of presets
    private final LiveData<List<PresetRecord>> presets;
    // List of unassigned presets
    private final LiveData<List<PresetRecord>> unassignedPresets;

    // List of devices
    private ArrayList<DeviceGroup> devices;
    // Selected preset
    private PresetRecord selectedPreset;
    // Interface for preset playback
    private PresetPlaybackCallback presetPlayback;
    // Currently selected device
    private DeviceGroup device;
    // Currently selected controller
    private ZoneId controller;
    // Flag showing whether edit mode is on
    private boolean editMode;

    /**
     * The two LiveData lists are fetched once here and reused by every observer for the life of
     * this ViewModel.
     */
    public PresetListViewModel(Application application) {
        super(application);
        repository = new PresetRepository(application);
        presets = repository.getPresetsType0();
        unassignedPresets = repository.getPresetsType1();
    }

    /**
     * Delete a single preset
     *
     * @param preset preset that needs to be removed
     */
    public void deletePreset(PresetRecord preset) {
        repository.deletePreset(preset);
    }

    /**
     * Sets the selected preset
     *
     * @param preset Selected preset
     */
    public void setSelectedPreset(PresetRecord preset) {
        this.selectedPreset = preset;
    }

    /**
     * Save a list of presets
     *
     * @param presetList list of presets
     */
    public void savePresets(List<PresetRecord> presetList) {
        repository.updatePresets(presetList);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void savePreset(PresetRecord record) {
        repository.insertPreset(record);
    }

    // Get the list of presets
    public LiveData<List<PresetRecord>> getPresets() { return presets; }

    // Get the list of unassigned presets
    public LiveData<List<PresetRecord>> getUnassignedPresets() {
        return unassignedPresets;
    }

    // Get the list of devices
    public ArrayList<DeviceGroup> getDevices() {
        return devices;
    }

    // Get the selected preset
    public PresetRecord getSelectedPreset() {
        return selectedPreset;
    }

    // Get the preset playback callback
    public PresetPlaybackCallback getPresetPlayback() {
        return presetPlayback;
    }

    // Get the selected device
    public DeviceGroup getDevice() {
        return device;
    }

    // Get the selected controller
    public ZoneId getController() {
        return controller;
    }

    // Get the edit mode from the view model
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Cancels any pending sign-in check with interruption, so its post-execute step does not
     * deliver a result after the ViewModel is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (playbackTask != null) {
            playbackTask.cancel(true);
            playbackTask = null;
        }
    }

    /**
     * Set the preset playback callback
     *
     * @param presetPlayback playback callback interface
     */
    public void setPresetPlayback(PresetPlaybackCallback presetPlayback) {
        this.presetPlayback = presetPlayback;
    }

    /**
     * Set the list of devices
     *
     * @param devices list of devices
     */
    public void setDevices(ArrayList<DeviceGroup> devices) {
        this.devices = devices;
    }

    /**
     * Set the current active device
     *
     * @param device selected device
     */
    public void setDevice(DeviceGroup device) {
        this.device = device;
    }

    /**
     * Set the current controller
     * @param controller selected controller
     */
    public void setController(ZoneId controller) {
        this.controller = controller;
    }

    /**
     * Static, so one slot is shared by every instance of this ViewModel. onCleared on any instance
     * cancels whatever task is stored here.
     */
    @SuppressLint("StaticFieldLeak")
    private static PresetPlaybackTask playbackTask;

    /**
     * Replaces the stored task without cancelling the previous one. An earlier task keeps running
     * and still dispatches its own intent.
     */
    public void startPlayback(LocalBroadcastManager broadcastManager, PresetPlaybackCallback playback, DeviceGroup device, PresetRecord preset) {
        playbackTask = new PresetPlaybackTask(broadcastManager, playback, device, preset);
        playbackTask.execute();
    }

    private static class PresetPlaybackTask extends PriorityTask<Void, Void, PresetPlaybackCallback.SignInStatus> {

        private final LocalBroadcastManager broadcastManager;
        private final PresetPlaybackCallback playback;
        private final DeviceGroup device;
        private final PresetRecord preset;

        PresetPlaybackTask(LocalBroadcastManager broadcastManager, PresetPlaybackCallback playback, DeviceGroup device, PresetRecord record) {
            this.broadcastManager = broadcastManager;
            this.playback = playback;
            this.device = device;
            this.preset = record;
        }

        @Override
        protected PresetPlaybackCallback.SignInStatus doInBackground(Void... params) {
            // The preset's stored username is passed along with the target device for the sign-in
            // check.
            return playback.checkSignIn(device, preset.getUsername());
        }

        @Override
        protected void onPostExecute(final PresetPlaybackCallback.SignInStatus success) {
            super.onPostExecute(success);
            Intent intent = new Intent();
            intent.setAction("com.solrovia.playfi.preset.preset_start_playback_intent_action");

            // Only SIGN_IN_FAILED and USER_DIFFERENT switch to the sign-in-required action and
            // carry the status as an extra. Every other status, null included, keeps the
            // start-playback action.
            if (success == PresetPlaybackCallback.SignInStatus.SIGN_IN_FAILED || success == PresetPlaybackCallback.SignInStatus.USER_DIFFERENT) {
                intent.putExtra("com.solrovia.playfi.preset.sign_in_required_result_intent_extra", success);
                intent.setAction("com.solrovia.playfi.preset.sign_in_required_result_intent_action");
            }

            broadcastManager.sendBroadcast(intent);
            // Cleared after dispatch only if the slot still holds this task, so a newer task stays cancellable.
            if (playbackTask == this) {
                playbackTask = null;
            }
        }
    }
}
