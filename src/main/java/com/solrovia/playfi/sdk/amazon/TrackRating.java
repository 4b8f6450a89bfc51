package com.solrovia.playfi.sdk.amazon;

/**
 * Provides an enum for the ratings that can be given to tracks.
 * <p/>
 * Values are:
 * <ul>
 * <li>THUMBS_UP (0) - Event for rating a track as a "thumbs up"</li>
 * <li>THUMBS_DOWN (1) - Event for rating a track as a "thumbs down"</li>
 * <li>NEUTRAL (2) - Event for making a rating neutral</li>
 * </ul>
 */
public enum TrackRating {
    /**
     * The numbers in these comments equal ordinal(). getValue() returns the string instead, for
     * example "thumbs_down" for THUMBS_DOWN.
     */
    THUMBS_UP("thumbs_up"), //THUMBS_UP (0) - Event for rating a track as a "thumbs up"
    THUMBS_DOWN("thumbs_down"), //THUMBS_DOWN (1) - Event for rating a track as a "thumbs down"
    NEUTRAL("neutral"); //NEUTRAL (2) - Event for making a rating neutral

    private final String value;
    TrackRating(final String newValue)
    {
        value = newValue;
    }

    String getValue() {
        return value;
    }
 }
