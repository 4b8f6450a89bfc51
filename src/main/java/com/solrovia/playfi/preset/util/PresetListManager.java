/*
 * Keeps the app's preset list in memory in one eagerly created instance, builds presets from the
 * devices of a zone, and persists the whole list as JSON in SecureSharedPreferences under one
 * fixed key. load must run before the list is read, or the list starts empty. addPreset and
 * movePreset save at once, while removePreset only changes memory and needs a later savePresets
 * call. A preset's sort position follows its index: storePreset appends at the end and movePreset
 * renumbers the entries it shifts.
 */
package com.solrovia.playfi.preset.util;

import android.content.Context;

import com.google.gson.Gson;

import com.solrovia.playfi.Logger;
import com.solrovia.playfi.preset.data.PlayFiPreset;
import com.solrovia.playfi.sdk.controller.DeviceGroup;
import com.solrovia.playfi.sdk.controller.PlayFiController;
import com.solrovia.playfi.sdk.controller.SecureSharedPreferences;
import com.solrovia.playfi.sdk.controller.SortOrder;
import com.solrovia.playfi.sdk.controller.ZoneId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PresetListManager {
    /**
     * One Gson instance serves both savePresets and load.
     */
    private final Gson serializer = new Gson();
    /**
     * Owned by this instance; getPresets hands out copies, never this list.
     */
    private final List<PlayFiPreset> presets;

    private static final PresetListManager instance = new PresetListManager();

    private PresetListManager() {
        this.presets = new ArrayList<>();
    }

    public static PresetListManager getInstance() {
        return instance;
    }

    public List<PlayFiPreset> getPresets() {
        // A new list, so callers cannot add, remove or reorder the managed list, though the
        // PlayFiPreset objects inside are shared.
        return new ArrayList<>(this.presets);
    }

    public void addPreset(ZoneId zoneId,
                          String extra,
                          String path,
                          String name,
                          String container,
                          String serviceType,
                          String serviceId,
                          String username,
                          Context context) {
        // Delegates with an empty description and source name.
        addPreset(zoneId, extra, path, name, container, serviceType, serviceId, username, "", "", context);
    }

    public void addPreset(ZoneId zoneId,
                          String extra,
                          String path,
                          String name,
                          String container,
                          String serviceType,
                          String serviceId,
                          String username,
                          String description,
                          String sourceName,
                          Context context) {
        PlayFiController controller = PlayFiController.getInstance();
        DeviceGroup zoneDevice = controller.getZoneDevice(zoneId);

        // With no device for the zone, nothing is built or saved and the call returns silently.
        if (zoneDevice != null) {
            List<String> deviceIds = collectZoneMemberNames(zoneId, zoneDevice);
            // The first device name of the zone's group serves as the primary id, and
            // collectZoneMemberNames leaves that name out of the member list.
            String primaryDeviceId = zoneDevice.getDeviceNames().get(0);

            addNewPreset(zoneDevice.getGroupLabel(), primaryDeviceId, deviceIds, extra, path, name, container, serviceType, serviceId, username,
                    description, sourceName, context);
        }
    }


    /**
     * Builds a preset the same way as addPreset but does not store or save it, and returns null
     * when the zone has no device. Its sort position stays -1 because it is not placed in the
     * list.
     */
    public PlayFiPreset buildPreset(ZoneId zoneId, String extra, String path, String name, String container, String serviceType, String serviceId, String username) {
        return buildPreset(zoneId, extra, path, name, container, serviceType, serviceId, username, "", "");
    }

    public PlayFiPreset buildPreset(ZoneId zoneId,
                                    String extra,
                                    String path,
                                    String name,
                                    String container,
                                    String serviceType,
                                    String serviceId,
                                    String username,
                                    String description,
                                    String sourceName) {

        PlayFiController controller = PlayFiController.getInstance();
        DeviceGroup zoneDevice = controller.getZoneDevice(zoneId);

        PlayFiPreset result = null;
        if (zoneDevice != null) {
            List<String> deviceIds = collectZoneMemberNames(zoneId, zoneDevice);
            String primaryDeviceId = zoneDevice.getDeviceNames().get(0);

            result = createPreset(zoneDevice.getGroupLabel(), primaryDeviceId, deviceIds, extra, path, name, container, serviceType, serviceId, username,
                    description, sourceName, -1);
        }

        return result;
    }

    private void addNewPreset(String groupId,
                              String groupName,
                              List<String> devices,
                              String extra,
                              String path,
                              String name,
                              String container,
                              String serviceType,
                              String serviceId,
                              String username,
                              String description,
                              String sourceName,
                              Context context) {

        storePreset(createPreset(groupId, groupName, devices, extra, path, name, container, serviceType, serviceId, username, description, sourceName, -1), context);

    }

    /**
     * Appends with a sort position equal to its new index, so a third preset added to a list of
     * two gets 2, then saves the whole list.
     */
    private void storePreset(PlayFiPreset newPreset, Context context) {
        newPreset.setSortPosition(presets.size());
        this.presets.add(newPreset);
        savePresets(context);
    }

    private PlayFiPreset createPreset(String groupId,
                                      String groupName,
                                      List<String> devices,
                                      String extra,
                                      String path,
                                      String name,
                                      String container,
                                      String serviceType,
                                      String serviceId,
                                      String username,
                                      String description,
                                      String sourceName,
                                      int sortPosition) {

        // The creation time is stamped with System.currentTimeMillis().
        return new PlayFiPreset(extra, path, name, container, serviceType, serviceId, username,
                description, sourceName, groupId, groupName, devices, System.currentTimeMillis(), sortPosition);
    }

    /**
     * Returns the zone's device names except the primary group's first name: the primary group's
     * other names first, then every name of the remaining groups in CONNECTED_TO_ZONE order.
     * Example: primary names [P, Q] and another group [R, S] give [Q, R, S]. When the controller
     * returns no list, the result is empty, even of the primary's other names.
     */
    private List<String> collectZoneMemberNames(ZoneId zone, DeviceGroup primaryDevice) {
        PlayFiController controller = PlayFiController.getInstance();
        List<String> result = new ArrayList<>();

        // Add members of Zone
        List<DeviceGroup> zoneDevices = controller.getZoneDevicesSorted(zone, SortOrder.CONNECTED_TO_ZONE);

        if (zoneDevices != null) {
            // Takes the primary group out so its names are not added twice by the loop below.
            zoneDevices.remove(primaryDevice);

            // Add the other members of the primary group; the first one is the primary device
            List<String> primaryDeviceNames = primaryDevice.getDeviceNames();
            for (int i = 1; i < primaryDeviceNames.size(); i++) {
                result.add(primaryDeviceNames.get(i));
            }

            // Add all members of the remaining groups
            for (DeviceGroup deviceGroup: zoneDevices) {
                List<String> deviceNames = deviceGroup.getDeviceNames();
                for (String eachName: deviceNames) {
                    result.add(eachName);
                }
            }
        }

        return result;
    }

    /**
     * Removes by equality without renumbering the other sort positions or saving; call savePresets
     * to persist the removal.
     */
    public boolean removePreset(PlayFiPreset preset) {
        return presets.remove(preset);
    }

    /**
     * Moves one entry by adjacent swaps, shifting the entries between toward the gap, then saves.
     * Example: in [a, b, c, d], moving from 1 to 3 swaps 1 with 2 and then 2 with 3, giving [a, c,
     * d, b] with positions 1 to 3 renumbered. Equal positions only save. An index outside the list
     * throws IndexOutOfBoundsException from Collections.swap.
     */
    public void movePreset(Context context, int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(presets, i, i + 1);
                presets.get(i).setSortPosition(i);
                presets.get(i + 1).setSortPosition(i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(presets, i, i - 1);
                presets.get(i).setSortPosition(i);
                presets.get(i - 1).setSortPosition(i - 1);
            }
        }

        savePresets(context);
    }

    public void savePresets(Context context) {
        // The whole list is written each time, and the full JSON also goes to the debug log.
        String json = this.serializer.toJson(this.presets);
        Logger.debug("PlayFiPresetSingleton", "savePresets() - json: " + json);
        SecureSharedPreferences.getInstance(context).putString("com.solrovia.playfi.preset.list_of_playfi_preset", json);
    }

    /**
     * Replaces the list in memory with the one savePresets stored. Nothing changes when none was
     * stored.
     */
    public void load(Context context) {
        String json = SecureSharedPreferences.getInstance(context).getString2("com.solrovia.playfi.preset.list_of_playfi_preset", null);
        if (json != null) {
            this.presets.clear();
            // Clearing first keeps a second load from duplicating entries; entries come back in
            // stored order with their saved sort positions.
            Collections.addAll(this.presets, this.serializer.fromJson(json, PlayFiPreset[].class));
        }
    }


}
