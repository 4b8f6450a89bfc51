package com.solrovia.playfi.sdk.player;

/**
 * Capabilities of a music service that can also repeat and freeze playback.
 */
public interface RepeatandFreezeSupport extends PlayerFeatures {

    boolean isRepeatEnabled();

    boolean isFreezeEnabled();
}
