/*
 * Immutable serializable value whose fields are all final and set once by the longest constructor.
 * The three shorter constructors chain into it with defaults. Zone names are copied from the list
 * into an array at construction. The getter hands out that array itself, so a caller writing into
 * it changes this object.
 */
package com.solrovia.playfi.sling.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Everything needed to transfer (sling) what one zone plays to another device: built by a
 * TransferPlaybackFactory, passed as the "extra_sling_data" extra to the sling screen and sent
 * with PlayFiController.sendBulkSettings.
 */
public class SlingData implements Serializable {

    /**
     * A fixed id means adding or removing fields does not make older serialized copies fail with
     * InvalidClassException; fields absent from the stream take their defaults.
     */
    private static final long serialVersionUID = 1L;

    private final String targetDeviceId;
    /**
     * Held as an array rather than the passed list, so later changes to that list do not reach
     * this object.
     */
    private final String[] targetZoneNames;
    private final String sourceLabel;
    private final String username;
    private final String sourceIconUrl;
    private final String containerId;
    private final String containerName;
    private final String albumArtUrl;
    private final String artistName;
    private final String albumName;
    private final String songName;
    private final String contentType;
    private final String extraData;
    /**
     * Both positions are 0 when a constructor without them is used.
     */
    private final int queuePosition;
    private final int playbackPosition;
    /**
     * shuffle and repeat are -1 unless the longest constructor is used.
     */
    private final int shuffle;
    private final int repeat;

    public SlingData(String targetDeviceId, List<String> targetZoneNames, String sourceLabel, String username,
                     String sourceIconUrl, String containerId, String containerName, String albumArtUrl,
                     String artistName, String albumName, String songName) {
        // Fills contentType and extraData with empty strings, and the chain then adds 0, 0, -1,
        // -1. Example: a call with the eleven base arguments yields contentType "", extraData "",
        // queuePosition 0, playbackPosition 0, shuffle -1 and repeat -1.
        this(targetDeviceId, targetZoneNames, sourceLabel, username, sourceIconUrl, containerId, containerName,
                albumArtUrl, artistName, albumName, songName, "", "");
    }

    public SlingData(String targetDeviceId, List<String> targetZoneNames, String sourceLabel, String username,
                     String sourceIconUrl, String containerId, String containerName, String albumArtUrl,
                     String artistName, String albumName, String songName, String contentType, String extraData) {
        this(targetDeviceId, targetZoneNames, sourceLabel, username, sourceIconUrl, containerId, containerName,
                albumArtUrl, artistName, albumName, songName, contentType, extraData, 0, 0);
    }

    public SlingData(String targetDeviceId, List<String> targetZoneNames, String sourceLabel, String username,
                     String sourceIconUrl, String containerId, String containerName, String albumArtUrl,
                     String artistName, String albumName, String songName, String contentType, String extraData,
                     int queuePosition, int playbackPosition) {
        // Adds -1 for both shuffle and repeat before reaching the full constructor.
        this(targetDeviceId, targetZoneNames, sourceLabel, username, sourceIconUrl, containerId, containerName,
                albumArtUrl, artistName, albumName, songName, contentType, extraData, queuePosition, playbackPosition,
                -1, -1);
    }

    public SlingData(String targetDeviceId, List<String> targetZoneNames, String sourceLabel, String username,
                     String sourceIconUrl, String containerId, String containerName, String albumArtUrl,
                     String artistName, String albumName, String songName, String contentType, String extraData,
                     int queuePosition, int playbackPosition, int shuffle, int repeat) {
        this.targetDeviceId = targetDeviceId;
        // targetZoneNames must not be null, since toArray is called on it; an empty list gives an
        // empty array.
        this.targetZoneNames = targetZoneNames.toArray(new String[0]);
        this.sourceLabel = sourceLabel;
        this.username = username;
        this.sourceIconUrl = sourceIconUrl;
        this.containerId = containerId;
        this.containerName = containerName;
        this.albumArtUrl = albumArtUrl;
        this.artistName = artistName;
        this.albumName = albumName;
        this.songName = songName;
        this.contentType = contentType;
        this.extraData = extraData;
        this.queuePosition = queuePosition;
        this.playbackPosition = playbackPosition;
        this.shuffle = shuffle;
        this.repeat = repeat;
    }

    public String getTargetDeviceId() {
        return targetDeviceId;
    }

    public String[] getTargetZoneNames() {
        return targetZoneNames;
    }

    public String getSourceLabel() {
        return sourceLabel;
    }

    public String getUsername() {
        return username;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getContainerName() {
        return containerName;
    }

    public String getAlbumArtUrl() {
        return albumArtUrl;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getSongName() {
        return songName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public int getPlaybackPosition() {
        return playbackPosition;
    }

    public int getShuffle() {
        return shuffle;
    }

    public int getRepeat() {
        return repeat;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the zone names themselves, for example [Kitchen, Den], rather
        // than the array's identity.
        return "SlingData{targetDeviceId=" + targetDeviceId + ", targetZoneNames=" + Arrays.toString(targetZoneNames)
                + ", sourceLabel=" + sourceLabel + ", username=" + username + ", sourceIconUrl=" + sourceIconUrl
                + ", containerId=" + containerId + ", containerName=" + containerName + ", albumArtUrl=" + albumArtUrl
                + ", artistName=" + artistName + ", albumName=" + albumName + ", songName=" + songName
                + ", contentType=" + contentType + ", extraData=" + extraData + ", queuePosition=" + queuePosition
                + ", playbackPosition=" + playbackPosition + ", shuffle=" + shuffle + ", repeat=" + repeat + "}";
    }
}
