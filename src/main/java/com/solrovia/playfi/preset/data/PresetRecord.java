/*
 * Mutable in-memory form of one preset: source description, name, art, path and extra strings,
 * three per-device lists, playback flags, and the sort position and type used to order and group
 * presets. Both constructors build fresh ArrayLists for the device lists, and the list setters
 * clear and refill those same lists, so the list references never change while their contents can.
 * timeCreated together with presetType is what PresetDao takes to find a single record.
 */
package com.solrovia.playfi.preset.data;

import com.solrovia.playfi.sdk.controller.RepeatMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A class to represent a PlayFi preset. Stores record properties and methods for accessing and editing them. */
public class PresetRecord implements Serializable {

    private String audioContentSourceDescription;
    private String presetName;
    private String presetArtUrl;
    private String presetContainer;
    private String presetPath;
    private String extraData;
    private String audioQuality;
    private String username;
    /**
     * Also the key the DAO's per-record updates, such as updateShuffleEnabled and
     * updateRepeatMode, take to pick a preset.
     */
    private long timeCreated;
    /**
     * Final references, so the list setters replace contents in place; the same holds for
     * deviceVolumes and deviceVolumeOverrideEnabled.
     */
    private final List<String> deviceIds;
    private final List<Integer> deviceVolumes;
    private final List<Boolean> deviceVolumeOverrideEnabled;
    private boolean criticalListeningEnabled;
    private boolean shuffleAvailable;
    private boolean shuffleEnabled;
    private boolean repeatModeAvailable;
    private RepeatMode repeatModeEnum;
    /**
     * Position within its preset type's list; PresetDao.moveOtherPresetsDown can shift stored
     * positions without touching this object.
     */
    private int sortPosition;
    private int presetType;
    private boolean transferToSpeakerEnabled;
    /**
     * Public and outside both constructors, so every record, copies included, starts with false;
     * toString leaves it out.
     */
    public boolean selected;

    public void setTimeCreated(long timeCreated) {
        this.timeCreated = timeCreated;
    }

    /**
     * Clearing first drops the old contents even when the new list is shorter; a null argument
     * throws NullPointerException from addAll after the list has already been cleared.
     */
    public void setDeviceVolumeOverrideEnabled(List<Boolean> deviceVolumeOverrideEnabled) {
        this.deviceVolumeOverrideEnabled.clear();
        this.deviceVolumeOverrideEnabled.addAll(deviceVolumeOverrideEnabled);
    }

    public void setDeviceVolumes(List<Integer> deviceVolumes) {
        this.deviceVolumes.clear();
        this.deviceVolumes.addAll(deviceVolumes);
    }

    public String getAudioContentSourceDescription() {
        return audioContentSourceDescription;
    }

    /**
     * Returns the record's own list, not a copy, so a caller's add or remove changes this record;
     * getDeviceVolumes and getDeviceVolumeOverrideEnabled behave the same way.
     */
    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public List<Boolean> getDeviceVolumeOverrideEnabled() {
        return deviceVolumeOverrideEnabled;
    }

    public List<Integer> getDeviceVolumes() {
        return deviceVolumes;
    }

    public String getPresetArtUrl() {
        return presetArtUrl;
    }

    public String getAudioQuality() {
        return audioQuality;
    }

    public String getPresetContainer() {
        return presetContainer;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getPresetName() {
        return presetName;
    }

    public String getPresetPath() {
        return presetPath;
    }

    public int getPresetType() {
        return presetType;
    }

    public RepeatMode getRepeatModeEnum() {
        return repeatModeEnum;
    }

    public int getSortPosition() {
        return sortPosition;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public String getUsername() {
        return username;
    }

    public boolean isCriticalListeningEnabled() {
        return criticalListeningEnabled;
    }

    public boolean isRepeatModeAvailable() {
        return repeatModeAvailable;
    }

    @Override
    public String toString() {
        return "Preset{" +
                "mTimeCreated=" + timeCreated + '\'' +
                ", mAudioContentSourceDescription='" + audioContentSourceDescription + '\'' +
                ", mPresetName='" + presetName + '\'' +
                ", mPresetArtUrl='" + presetArtUrl + '\'' +
                ", mPresetContainer='" + presetContainer + '\'' +
                ", mPresetPath='" + presetPath + '\'' +
                ", mPresetExtraData='" + extraData + '\'' +
                ", mPresetAudioQuality='" + audioQuality + '\'' +
                ", mUsername='" + username + '\'' +
                ", mDeviceIds=" + deviceIds + '\'' +
                ", mDeviceVolumes=" + deviceVolumes + '\'' +
                ", mDeviceVolumeOverrideEnabled=" + deviceVolumeOverrideEnabled + '\'' +
                ", mCriticalListeningEnabled=" + criticalListeningEnabled + '\'' +
                ", mShuffleAvailable=" + shuffleAvailable + '\'' +
                ", mShuffleEnabled=" + shuffleEnabled + '\'' +
                ", mRepeatModeAvailable=" + repeatModeAvailable + '\'' +
                ", mRepeatModeEnum=" + repeatModeEnum + '\'' +
                ", mSortPosition=" + sortPosition + '\'' +
                ", mPresetType=" + presetType + '\'' +
                ", mTransferToSpeakerEnabled=" + transferToSpeakerEnabled +
                '}';
    }

    public boolean isShuffleAvailable() {
        return shuffleAvailable;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public boolean isTransferToSpeakerEnabled() {
        return transferToSpeakerEnabled;
    }

    /**
     * Scalars are stored as given. Each list argument is copied into a new ArrayList, so later
     * changes to the caller's lists do not reach this record. A null list throws
     * NullPointerException from addAll.
     */
    public PresetRecord(long timeCreated, String audioContentSourceDescription, String presetName,
                        String presetArtUrl, String presetContainer, String presetPath,
                        String extraData, String audioQuality, String username, List<String> deviceIds,
                        List<Integer> deviceVolumes, List<Boolean> deviceVolumeOverrideEnabled,
                        boolean criticalListeningEnabled, boolean shuffleAvailable, boolean shuffleEnabled,
                        boolean repeatModeAvailable, RepeatMode repeatModeEnum, int sortPosition, int presetType,
                        boolean transferToSpeakerEnabled) {
        this.timeCreated = timeCreated;
        this.audioContentSourceDescription = audioContentSourceDescription;
        this.presetName = presetName;
        this.presetArtUrl = presetArtUrl;
        this.presetContainer = presetContainer;
        this.presetPath = presetPath;
        this.extraData = extraData;
        this.audioQuality = audioQuality;
        this.username = username;
        this.deviceIds = new ArrayList<>();
        this.deviceIds.addAll(deviceIds);
        this.deviceVolumes = new ArrayList<>();
        this.deviceVolumes.addAll(deviceVolumes);
        this.deviceVolumeOverrideEnabled = new ArrayList<>();
        this.deviceVolumeOverrideEnabled.addAll(deviceVolumeOverrideEnabled);
        this.criticalListeningEnabled = criticalListeningEnabled;
        this.shuffleAvailable = shuffleAvailable;
        this.shuffleEnabled = shuffleEnabled;
        this.repeatModeAvailable = repeatModeAvailable;
        this.repeatModeEnum = repeatModeEnum;
        this.sortPosition = sortPosition;
        this.presetType = presetType;
        this.transferToSpeakerEnabled = transferToSpeakerEnabled;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Same clear-then-copy behaviour as setDeviceVolumes: passing the record's own list would
     * empty it before addAll reads it.
     */
    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds.clear();
        this.deviceIds.addAll(deviceIds);
    }

    /**
     * Changes only this object; the stored row changes through a DAO call such as
     * PresetDao.updatePreset.
     */
    public void setSortPosition(int sortPosition) {
        this.sortPosition = sortPosition;
    }

    public void setPresetType(int presetType) {
        this.presetType = presetType;
    }

    /**
     * Strings and the RepeatMode reference are shared with other, while the three lists are copied
     * into new ArrayLists, so editing the copy's device lists leaves the source intact.
     */
    public PresetRecord(PresetRecord other) {
        this.timeCreated = other.timeCreated;
        this.audioContentSourceDescription = other.audioContentSourceDescription;
        this.presetName = other.presetName;
        this.presetArtUrl = other.presetArtUrl;
        this.presetContainer = other.presetContainer;
        this.presetPath = other.presetPath;
        this.extraData = other.extraData;
        this.audioQuality = other.audioQuality;
        this.username = other.username;
        this.deviceIds = new ArrayList<>();
        this.deviceIds.addAll(other.deviceIds);
        this.deviceVolumes = new ArrayList<>();
        this.deviceVolumes.addAll(other.deviceVolumes);
        this.deviceVolumeOverrideEnabled = new ArrayList<>();
        this.deviceVolumeOverrideEnabled.addAll(other.deviceVolumeOverrideEnabled);
        this.criticalListeningEnabled = other.criticalListeningEnabled;
        this.shuffleAvailable = other.shuffleAvailable;
        this.shuffleEnabled = other.shuffleEnabled;
        this.repeatModeAvailable = other.repeatModeAvailable;
        this.repeatModeEnum = other.repeatModeEnum;
        this.sortPosition = other.sortPosition;
        this.presetType = other.presetType;
        this.transferToSpeakerEnabled = other.transferToSpeakerEnabled;
    }


}
