package com.solrovia.playfi.sdk.controller;

/**
 * Told when a rear channel level setting of a speaker set-up no longer has the requested value.
 */
public interface DeviceListener {

    void setLevel(SpeakerSetupConfig speaker, String level);
}
