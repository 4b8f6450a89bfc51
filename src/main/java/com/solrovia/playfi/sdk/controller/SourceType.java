/*
 * Lists source states, each with a display label and an active flag. Both are mutable fields on
 * enum constants, so a change made through setLabel or setActive is seen by every user of that
 * constant in the process.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Playback sources a speaker can report, each with a display label and an active flag.
 */
@Deprecated
public enum SourceType {
    SPOTIFY("Spotify"),
    BLUETOOTH("Bluetooth"),
    LINE_IN_ACTIVE("Line In Active"),
    LINE_IN_PAIRED("Line In Paired"),
    EXTERNAL_SOURCE(""),
    IDLE("Idle"),
    PAIRED("Paired"),
    LINKED("Linked"),
    IN_UPDATE("InUpdate"),
    REAR_CHANNEL_ACTIVE("RearChannelActive"),
    REAR_CHANNEL_PAIRED("RearChannelPaired"),
    TV_MULTIROOM_ACTIVE("TvMultiroomActive");

    private String label;
    /**
     * Starts false for every constant.
     */
    private boolean active;

    SourceType(String label) {
        this.label = label;
    }

    void setLabel(String newLabel) {
        label = newLabel;
    }

    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean isActive) {
        active = isActive;
    }
}
