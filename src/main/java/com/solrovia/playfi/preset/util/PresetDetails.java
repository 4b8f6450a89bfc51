/*
 * Immutable value object returned by PresetHandler.getPresetDetails. It holds the text that
 * describes and locates a preset, plus its playback options: repeat mode and the shuffle, repeat
 * and speaker-transfer flags. All fields are final and set once by the constructor, and each
 * getter returns its field with no conversion.
 */
package com.solrovia.playfi.preset.util;

import com.solrovia.playfi.sdk.controller.RepeatMode;

public class PresetDetails {

    private final String audioContentSourceDescription;
    private final String presetName;
    private final String presetArtUrl;
    private final String presetContainer;
    private final String presetPath;
    private final String extraData;
    private final String audioQuality;
    private final String username;
    private final RepeatMode repeatMode;
    /**
     * The availability and enabled flags are stored independently: nothing here ties
     * shuffleEnabled to shuffleAvailable or repeatMode to repeatModeAvailable.
     */
    private final boolean repeatModeAvailable;
    private final boolean shuffleAvailable;
    private final boolean shuffleEnabled;
    private final boolean transferToSpeakerEnabled;

    /**
     * The argument order differs from the field order: shuffleAvailable, shuffleEnabled and
     * repeatModeAvailable come before repeatMode. Swapping these booleans still compiles, so keep
     * each call matched to this order.
     */
    public PresetDetails(String audioContentSourceDescription, String presetName, String presetArtUrl, String presetContainer, String presetPath,
                         String extraData, String audioQuality, String username, boolean shuffleAvailable, boolean shuffleEnabled, boolean repeatModeAvailable,
                         RepeatMode repeatMode, boolean transferToSpeakerEnabled) {
        // Arguments are stored as given, with no null checks or defaults, so a null string or
        // repeat mode comes back unchanged from its getter.
        this.audioContentSourceDescription = audioContentSourceDescription;
        this.presetName = presetName;
        this.presetArtUrl = presetArtUrl;
        this.presetContainer = presetContainer;
        this.presetPath = presetPath;
        this.extraData = extraData;
        this.audioQuality = audioQuality;
        this.username = username;
        this.shuffleAvailable = shuffleAvailable;
        this.shuffleEnabled = shuffleEnabled;
        this.repeatModeAvailable = repeatModeAvailable;
        this.repeatMode = repeatMode;
        this.transferToSpeakerEnabled = transferToSpeakerEnabled;
    }

    public String getAudioContentSourceDescription() {
        return audioContentSourceDescription;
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

    public String getUsername() {
        return username;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public boolean isRepeatModeAvailable() {
        return repeatModeAvailable;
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

}
