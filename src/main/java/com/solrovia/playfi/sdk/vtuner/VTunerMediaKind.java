package com.solrovia.playfi.sdk.vtuner;

/**
 * Enum representing an item type.
 */
public enum VTunerMediaKind {
    /**
     * An item that can be played.
     */
    PLAYABLE
}
