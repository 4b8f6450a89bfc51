package com.solrovia.playfi.sdk.controller;

/**
 * Told when a rear channel distance setting of a speaker set-up no longer has the requested value.
 */
public interface DeviceHandler {

    void setDistance(SpeakerSetupConfig speaker, String distance);
}
