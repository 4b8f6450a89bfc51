/*
 * Defines the two audio encodings, MP3 and OGG, as enum constants.
 */
package com.solrovia.playfi.sdk.soundmachine;

public enum AudioFormat {

    MP3, OGG
}
