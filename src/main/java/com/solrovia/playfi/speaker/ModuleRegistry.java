package com.solrovia.playfi.speaker;

import android.graphics.Color;

import com.solrovia.playfi.AppSession;
import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PresetRecord;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.DeviceGroup2;
import com.solrovia.playfi.sdk.controller.ZoneId;
import com.solrovia.playfi.speaker.list.ListeningZone;
import com.solrovia.playfi.speaker.util.ConnectionState;
import com.solrovia.playfi.speaker.util.MenuEntry;

import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Process-wide store of per-module UI state keyed by module id, plus a sorted set of pending ids.
 * No method synchronizes, and HashMap and TreeSet are not thread-safe, so callers must keep access
 * on one thread or lock around it.
 */
public class ModuleRegistry {

    private final HashMap<String, ModuleData> moduleDataMap = new HashMap<>();
    /**
     * TreeSet with natural ordering keeps ids sorted and unique; a null id makes add, contains and
     * remove throw NullPointerException.
     */
    private final TreeSet<String> pendingModules = new TreeSet<>();

    /**
     * Created eagerly at class load; with the private constructor, getInstance always returns this
     * one object.
     */
    private static ModuleRegistry instance = new ModuleRegistry();
    private String zoneName;
    /**
     * Set and read only through setProvider and getProvider; reset does not clear it.
     */
    private ListeningZone provider;

    private ModuleRegistry() {
    }

    public static ModuleRegistry getInstance() {
        return instance;
    }

    /**
     * Clears both collections but keeps zoneName and provider.
     */
    public void reset() {
        pendingModules.clear();
        moduleDataMap.clear();
    }

    /**
     * Adds a new ModuleData with moduleId Key
     *
     * @param moduleId
     */
    public void addModuleData(String moduleId) {
        // put replaces an existing entry, so calling this again for a known id resets all its
        // state to the defaults in ModuleData.
        moduleDataMap.put(moduleId, new ModuleData());
    }

    /**
     * Returns the playbackMode for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public ConnectionState getPlaybackMode(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        // A missing entry is reported and logged, then NONE is returned. That is also the value a
        // new entry starts with, so callers cannot tell the two cases apart.
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return ConnectionState.NONE;
        }

        return data.playbackMode;
    }

    /**
     * Returns the ControlInfo for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public DeviceGroup getControlInfo(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        // Null comes back both for a missing entry and for one whose control info was never set.
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return null;
        }

        return data.controlInfo;
    }

    /**
     * Returns how many of the first four zones have module data.
     *
     * @return
     */
    public int countZoneModules() {
        // Only zone indexes 0 to 3 are checked, using the describeZone key format. Entries stored
        // under other ids are not counted. Example: if only zones 0 and 2 have entries, this
        // returns 2.
        int count = 0;
        for (int i = 0; i < 4; i++) {
            ZoneId zone = AppSession.getInstance().getZoneByIndex(i);
            if (hasModuleData(describeZone(zone))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the number of modules in the HashMap
     *
     * @return
     */
    public int getModuleCount() {
        // Counts every entry, zone-keyed or not, so it can exceed countZoneModules.
        return moduleDataMap.size();
    }

    /**
     * Returns the SpeakerPanelState for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public SpeakerPanelState getModuleState(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            // A missing entry falls back to LAUNCH_A_SPEAKER_OR_GROUP, the same initial state a
            // new entry has.
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP;
        }

        return data.moduleState;
    }

    /**
     * Returns the ZoneType for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public ZoneModule.ZoneType getZoneType(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return ZoneModule.ZoneType.DEFAULT_ZONE;
        }

        return data.zoneType;
    }

    /**
     * Returns the music service entry for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public MenuEntry getServiceInfo(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return null;
        }

        return data.serviceInfo;
    }

    /**
     * Returns the PresetData for the given moduleId
     *
     * @param moduleId
     * @return
     */
    PresetRecord getPresetData(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.warn("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return null;
        }

        return data.presetData;
    }

    /**
     * Returns whether the moduleData is enabled or not for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public boolean isEnabled(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        // An unknown id reports true with no logging, while a newly added entry starts false. So
        // absent and new modules answer differently.
        if (null == data) {
            return true;
        }

        return data.enabled;
    }

    /**
     * Returns whether the moduleData is selected or not for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public boolean isSelected(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        // An unknown id reports selected (true), but a new entry starts unselected.
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.warn("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return true;
        }

        return data.selected;
    }

    /**
     * Returns whether the key moduleId exists
     *
     * @param moduleId
     * @return
     */
    public boolean hasModuleData(String moduleId) {
        return moduleDataMap.containsKey(moduleId);
    }

    /**
     * Removes the moduleId from the pendingModules
     *
     * @param moduleId
     */
    public void removePending(String moduleId) {
        pendingModules.remove(moduleId);
    }

    /**
     * Removes the ModuleData from the moduleDataMap
     *
     * @param moduleId
     */
    public void removeModuleData(String moduleId) {
        moduleDataMap.remove(moduleId);
    }

    /**
     * Sets the zoneName
     *
     * @param zoneName
     */
    void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Clears the pendingModules
     */
    public void clearPending() {
        pendingModules.clear();
    }

    /**
     * Returns the zoneList for the given moduleID
     *
     * @param moduleId
     * @return
     */
    public List<DeviceGroup> getZoneList(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return null;
        }

        return data.zoneList;
    }

    /**
     * Returns the groupInfo for the given moduleId
     *
     * @param moduleId
     * @return
     */
    public DeviceGroup2 getGroupInfo(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return null;
        }

        return data.groupInfo;
    }

    /**
     * Sets the moduleState to the state given for this moduleId
     *
     * @param state
     * @param moduleId
     */
    public void setModuleState(SpeakerPanelState state, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.moduleState = state;
    }

    /**
     * Sets the ModuleData for this moduleId to enabled or not
     *
     * @param enabled
     * @param moduleId
     */
    public void setEnabled(boolean enabled, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        // Unknown ids are ignored without logging, unlike the other setters.
        if (null != data) {
            data.enabled = enabled;
        }
    }

    /**
     * Returns whether the ModuleData for this moduleId has been initialized.
     *
     * @param moduleId
     * @return
     */
    boolean isInitialized(String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        // An unknown id reports initialized (true); a new entry reports false until
        // setInitialized(true) is called.
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.warn("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return true;
        }

        return data.initialized;
    }

    /**
     * Returns the zoneName
     *
     * @return
     */
    String getZoneName() {
        return zoneName;
    }

    /**
     * Sets the ModuleData for this moduleId selected value
     *
     * @param selected
     * @param moduleId
     */
    public void setSelected(boolean selected, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.warn("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.selected = selected;
    }

    /**
     * Sets the music service entry in the ModuleData for this moduleId
     *
     * @param serviceInfo
     * @param moduleId
     */
    public void setServiceInfo(MenuEntry serviceInfo, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.serviceInfo = serviceInfo;
    }


    public ListeningZone getProvider() {
        return provider;
    }

    public void setZoneType(ZoneModule.ZoneType type, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.zoneType = type;
    }

    /**
     * Sets the ModuleData for this moduleId PlaybackMode
     *
     * @param mode
     * @param moduleId
     */
    public void setPlaybackMode(ConnectionState mode, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.playbackMode = mode;
    }

    /**
     * Sets the ModuleData for this moduleId ControlInfo
     *
     * @param control
     * @param moduleId
     */
    public void setControlInfo(DeviceGroup control, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.controlInfo = control;
    }

    /**
     * Sets the ModuleData for this moduleId ZoneList
     *
     * @param zoneList
     * @param moduleId
     */
    public void setZoneList(List<DeviceGroup> zoneList, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.zoneList = zoneList;
    }

    /**
     * Sets the ModuleData for this moduleId groupInfo
     *
     * @param groupInfo
     * @param moduleId
     */
    public void setGroupInfo(DeviceGroup2 groupInfo, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.error("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.groupInfo = groupInfo;
    }

    /**
     * Sets the ModuleData for this moduleId initialized value
     *
     * @param initialized
     * @param moduleId
     */
    void setInitialized(boolean initialized, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.warn("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.initialized = initialized;
    }

    /**
     * Sets the ModuleData for this moduleId presetData
     *
     * @param presetData
     * @param moduleId
     */
    void setPresetData(PresetRecord presetData, String moduleId) {
        ModuleData data = moduleDataMap.get(moduleId);
        if (null == data) {
            Logger.recordException2(new Throwable("ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules"));
            Logger.warn("ModuleSingleton", "ModuleData for " + moduleId + " was NULL. Call addModuleData when creating new Modules");
            return;
        }

        data.presetData = presetData;
    }

    /**
     * Adds this moduleId to the pendingModules if it's not already there
     *
     * @param moduleId
     */
    public void addPending(String moduleId) {
        if (!pendingModules.contains(moduleId)) {
            pendingModules.add(moduleId);
        }
    }

    /**
     * Returns whether the color argument is a dark color.
     *
     * @param color
     * @return
     */
    boolean isDarkColor(int color) {
        // The coefficients sum to 1, so luma runs from 0 (white) to 1 (black); alpha is ignored.
        // Example: pure red gives 1 - 0.2126 = 0.7874, which is dark. Grey 128,128,128 gives about
        // 0.498, not dark. Grey 127 gives about 0.502, dark.
        double luma = 1 - (0.2126 * Color.red(color) + 0.7152 * Color.green(color) + 0.0722 * Color.blue(color)) / 255;
        Logger.verbose("temp3", "luma: " + luma + ", color: " + color);
        // formula:  1 - (0.2126R + 0.7152G + 0.0722B)/255
        return (luma >= 0.5);
    }

    /**
     * Changes the module data key name
     *
     * @param oldModuleId
     * @param newModuleId
     */
    void renameModuleData(String oldModuleId, String newModuleId) {
        // Remove then put. An unknown old id changes nothing, an entry already under the new id is
        // overwritten, and renaming to the same id keeps the entry.
        ModuleData data = moduleDataMap.remove(oldModuleId);
        if (null != data) {
            moduleDataMap.put(newModuleId, data);
        }
    }

    public static String describeZone(ZoneId zone) {
        // Key format for zone modules: "ZoneModule - " followed by the ZoneId's string form.
        // Lookups by zone only match entries added under this exact string. A null zone gives
        // "ZoneModule - null".
        return "ZoneModule - " + zone;
    }

    /**
     * Sets the ListeningZone provider
     *
     * @param provider
     */
    public void setProvider(ListeningZone provider) {
        this.provider = provider;
    }

    /**
     * Per-module state with its starting values. For unknown ids the getters fall back to these
     * same defaults, except enabled, selected and initialized, which fall back to true.
     */
    private class ModuleData {

        private SpeakerPanelState moduleState = SpeakerPanelState.LAUNCH_A_SPEAKER_OR_GROUP;
        private ZoneModule.ZoneType zoneType = ZoneModule.ZoneType.DEFAULT_ZONE;
        private DeviceGroup controlInfo;
        private DeviceGroup2 groupInfo;
        private List<DeviceGroup> zoneList;
        private ConnectionState playbackMode = ConnectionState.NONE;
        private MenuEntry serviceInfo;
        private boolean initialized = false;
        private boolean selected = false;
        private boolean enabled = false;
        private PresetRecord presetData;
    }
}
