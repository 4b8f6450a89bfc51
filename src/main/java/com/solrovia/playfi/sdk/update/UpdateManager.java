package com.solrovia.playfi.sdk.update;

import android.content.Context;

import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.SpeakerSetupConfig;

import java.util.List;

/**
 * Public facade over PlayFiUpdateSingleton. Each method delegates one call to the engine, so
 * behaviour follows the engine, not these method names.
 */
public class UpdateManager {

    /**
     * Both references are taken once, when the holder builds the single instance.
     */
    private PlayFiUpdateSingleton engine = PlayFiUpdateSingleton.getInstance();
    private UpdateLogger logger = UpdateLogger.getInstance();

    public static UpdateManager getInstance() {
        return ManagerHolder.instance;
    }

    public void initializeNotifications(Context context, int titleString, int infoString, int iconResId, Class<?> activityClass) {
        // The engine is initialised with the context before the notification settings are stored.
        engine.initialize(context);
        engine.setNotificationConfig(titleString, infoString, iconResId, activityClass);
    }

    public int getDeviceCount() {
        // Returns the engine's getCurrentPlayFiVersion value.
        return engine.getCurrentPlayFiVersion();
    }

    public List<UpdateDevice> getDevices() {
        return engine.getCombinedUpdateList();
    }

    public UpdateLogger getUpdateConfig() {
        return logger;
    }

    public boolean isActive() {
        return engine.startUpdate();
    }

    public void cleanup() {
        engine.stopUpdate();
    }

    public boolean hasPendingUpdate() {
        return engine.isAnyUpdateAvailable();
    }

    private UpdateManager() {
    }

    private static class ManagerHolder {
        private static final UpdateManager instance = new UpdateManager();
    }

    public boolean removeDevice(UpdateDevice device) {
        // Delegates to isDeviceUpdateNeeded; the device is not removed from any list here.
        return engine.isDeviceUpdateNeeded(device);
    }

    public void shutdown() {
        // Stops hosting update files before stopping the update.
        engine.stopHostingUpdateFiles2();
        engine.stopUpdate();
    }

    /**
     *
     * @param group The {@link DeviceGroup} for which to query firmware update availability.
     */
    public UpdateAvailability2 getUpdateAvailability(DeviceGroup group){
        return engine.checkForUpdate(group);
    }

    /**
     * Get the update availability of a zone.
     * @param config The {@link SpeakerSetupConfig} for which to query update availability.
     * @return The {@link UpdateAvailability2} state of the specified zone.
     */
    public UpdateAvailability2 getUpdateStatusFor(SpeakerSetupConfig config){
        return engine.getUpdateAvailability(config);
    }

    public boolean addDevice(UpdateDevice device) {
        // Delegates to isDeviceMcuUpdateNeeded2; the device is not added to any list here.
        return engine.isDeviceMcuUpdateNeeded2(device);
    }

    public List<UpdateDevice> setDevices(List<UpdateDevice> list) {
        engine.searchForUpdatedDevicesWhichTimedOut(list);
        // Returns the same list object it was given.
        return list;
    }

    public int indexOfDevice(String label) {
        // Reduces the label to its digits, then parses those as a version.
        return engine.parseVersion(engine.extractDigits(label));
    }
}
