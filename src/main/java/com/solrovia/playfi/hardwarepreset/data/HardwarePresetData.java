/*
 * Holds one hardware preset as a serializable record of playback state: the target device, volume,
 * content identifiers and display text, playback position, shuffle and repeat state, and the track
 * list kept as three parallel lists. The full constructor marks the record as type 1 and derives
 * the volume override flag from the volume. The single-argument constructor sets only the type and
 * leaves every other field at its default. Lists are stored by reference, so later changes made
 * through a caller's list show up here.
 */
package com.solrovia.playfi.hardwarepreset.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of a single hardware preset.
 */
public class HardwarePresetData implements Serializable {

    /**
     * Set to 1 by the full constructor; the single-argument constructor accepts any value.
     */
    private int presetType;
    /**
     * The view model's parser fills this with the settings key the presets were read from, not
     * with a value taken from the preset strings.
     */
    private String primaryDeviceId;
    private int primaryVolume;
    private boolean primaryVolumeOverrideEnabled;
    private int presetId;
    private String playlistToken;
    private String artistName;
    private String albumName;
    private String trackName;
    private String stationArtUrl;
    private String audioContentSourceDescription;
    private String stationId;
    private String serviceIcon;
    private String extra;
    private String contentType;
    private int trackPosition;
    private int trackOffset;
    private int shuffleState;
    private int repeatState;
    private String username;
    private int criticalListeningMode;

    /**
     * Parallel to trackIndices: the parser adds one token and one index per track, so entry k of
     * each list belongs to the same track.
     */
    private List<String> trackTokens;
    private List<Integer> trackIndices;
    /**
     * Not read from storage; the parser derives one flag per index, true where the index is above
     * zero.
     */
    private List<Boolean> trackFlags;

    public HardwarePresetData(int presetType) {
        this.presetType = presetType;
    }

    public String getUsername() {
        return username;
    }

    public boolean getPrimaryVolumeOverrideEnabled() {
        return primaryVolumeOverrideEnabled;
    }

    public void setPrimaryVolumeOverrideEnabled(boolean primaryVolumeOverrideEnabled) {
        this.primaryVolumeOverrideEnabled = primaryVolumeOverrideEnabled;
    }

    /**
     * Changes only the volume; only the full constructor derives the override flag, so call
     * setPrimaryVolumeOverrideEnabled as well if the flag should follow the new value.
     */
    public void setPrimaryVolume(int primaryVolume) {
        this.primaryVolume = primaryVolume;
    }

    public void setRepeatState(int repeatState) {
        this.repeatState = repeatState;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAudioContentSourceDescription() {
        return audioContentSourceDescription;
    }

    public String getContentType() {
        return contentType;
    }

    public int getCriticalListeningMode() {
        return criticalListeningMode;
    }

    public String getExtra() {
        return extra;
    }

    public int getPresetType() {
        return presetType;
    }

    public List<String> getTrackTokens() {
        return trackTokens;
    }

    public List<Integer> getTrackIndices() {
        return trackIndices;
    }

    /**
     * Builds a new list of decimal strings, for example indices [0, 3] give ["0", "3"].
     * trackIndices and each of its elements must be non-null because the loop unboxes every
     * element, and the single-argument constructor leaves the list null until setTrackIndices is
     * called.
     */
    public List<String> getTrackIndexStrings() {
        List<String> trackIndicesStrings = new ArrayList<>();
        for (Integer currentIndex : trackIndices) {
            trackIndicesStrings.add(String.valueOf(currentIndex.intValue()));
        }
        return trackIndicesStrings;
    }

    public List<Boolean> getTrackFlags() {
        return trackFlags;
    }

    public String getPlaylistToken() {
        return playlistToken;
    }

    public int getPresetId() {
        return presetId;
    }

    public String getPrimaryDeviceId() {
        return primaryDeviceId;
    }

    public int getPrimaryVolume() {
        return primaryVolume;
    }

    public int getRepeatState() {
        return repeatState;
    }

    public String getServiceIcon() {
        return serviceIcon;
    }

    public int getShuffleState() {
        return shuffleState;
    }

    public String getStationArtUrl() {
        return stationArtUrl;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTrackName() {
        return trackName;
    }

    public int getTrackOffset() {
        return trackOffset;
    }

    public int getTrackPosition() {
        return trackPosition;
    }

    @Override
    public String toString() {
        // Lists every scalar field, with the type shown under the name hardwarePresetType; the
        // three track lists are left out.
        return "HardwarePresetData {hardwarePresetType=" + presetType
                + ", primaryDeviceId='" + primaryDeviceId + "'"
                + ", primaryVolume='" + primaryVolume + "'"
                + ", primaryVolumeOverrideEnabled='" + primaryVolumeOverrideEnabled + "'"
                + ", presetId='" + presetId + "'"
                + ", playlistToken='" + playlistToken + "'"
                + ", artistName='" + artistName + "'"
                + ", albumName='" + albumName + "'"
                + ", trackName='" + trackName + "'"
                + ", stationArtUrl='" + stationArtUrl + "'"
                + ", audioContentSourceDescription=" + audioContentSourceDescription
                + ", stationId=" + stationId
                + ", serviceIcon=" + serviceIcon
                + ", extra=" + extra
                + ", contentType=" + contentType
                + ", trackPosition=" + trackPosition
                + ", trackOffset=" + trackOffset
                + ", shuffleState=" + shuffleState
                + ", repeatState=" + repeatState
                + ", username=" + username
                + ", criticalListeningMode='" + criticalListeningMode + "'}";
    }

    public void setCriticalListeningMode(int criticalListeningMode) {
        this.criticalListeningMode = criticalListeningMode;
    }

    /**
     * Replaces only the reference; trackFlags is not recomputed, so set it too when the indices
     * change.
     */
    public void setTrackIndices(List<Integer> trackIndices) {
        this.trackIndices = trackIndices;
    }

    public void setTrackFlags(List<Boolean> trackFlags) {
        this.trackFlags = trackFlags;
    }

    public void setShuffleState(int shuffleState) {
        this.shuffleState = shuffleState;
    }

    public HardwarePresetData(String primaryDeviceId,
                              int primaryVolume,
                              int presetId,
                              String playlistToken,
                              String artistName,
                              String albumName,
                              String trackName,
                              String stationArtUrl,
                              String audioContentSourceDescription,
                              String stationId,
                              String serviceIcon,
                              String extra,
                              String contentType,
                              int trackPosition,
                              int trackOffset,
                              int shuffleState,
                              int repeatState,
                              String username,
                              int criticalListeningMode,
                              List<String> trackTokens,
                              List<Integer> trackIndices,
                              List<Boolean> trackFlags) {
        // Every record built through this constructor, which is the one the parser uses, gets type
        // 1.
        this.presetType = 1;
        this.primaryDeviceId = primaryDeviceId;
        this.primaryVolume = primaryVolume;
        // A stored volume of 0 means no override: 0 gives false, 35 gives true, and a negative
        // value also gives false.
        this.primaryVolumeOverrideEnabled = primaryVolume > 0;
        this.presetId = presetId;
        this.playlistToken = playlistToken;
        this.artistName = artistName;
        this.albumName = albumName;
        this.trackName = trackName;
        this.stationArtUrl = stationArtUrl;
        this.audioContentSourceDescription = audioContentSourceDescription;
        this.stationId = stationId;
        this.serviceIcon = serviceIcon;
        this.extra = extra;
        this.contentType = contentType;
        this.trackPosition = trackPosition;
        this.trackOffset = trackOffset;
        this.shuffleState = shuffleState;
        this.repeatState = repeatState;
        this.username = username;
        this.criticalListeningMode = criticalListeningMode;
        // The lists are kept as passed; the parser still appends tracks to them after this
        // constructor runs and then sets them again.
        this.trackTokens = trackTokens;
        this.trackIndices = trackIndices;
        this.trackFlags = trackFlags;
    }

    public void setTrackTokens(List<String> trackTokens) {
        this.trackTokens = trackTokens;
    }
}
