/*
 * Holds static tables that map the ordinals of four controller SDK enums to small case numbers
 * starting at 1. Any constant not mapped keeps the array default of 0. Each table is sized from
 * values() of its enum at class load, so the indexes match whatever enum is present at run time.
 * Each assignment sits in its own try block, so one missing constant does not stop the rest from
 * being filled.
 */
package com.solrovia.playfi;

import com.solrovia.playfi.sdk.controller.ControllerEvent;
import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.OperationState;
import com.solrovia.playfi.sdk.controller.SessionType;

/**
 * Ordinal lookup tables used by switches over the controller SDK enums.
 */
class ControllerSwitchMaps {

    /**
     * Indexed by SessionType.ordinal(); thirteen constants get 1 to 13 and any other SessionType
     * constant reads 0.
     */
    static final int[] SESSION_TYPE = new int[SessionType.values().length];
    /**
     * This and the next two tables are assigned inside the static block below, after SESSION_TYPE.
     */
    static final int[] PLAYBACK_STATE;
    static final int[] REMOTE_CONTROL_STATE;
    static final int[] CONNECTION_STATE;

    static {
        // A NoSuchFieldError here means the loaded SessionType has no such constant; the entry is
        // skipped and class initialization still completes.
        try {
            SESSION_TYPE[SessionType.PLAYFI_SPOTIFY_SESSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_ALEXA_AVS_SESSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_ALEXA_3PDA_SESSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_DIRECT_STREAM_SESSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_TV_MULTIROOM_SESSION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_REMOTE_VOLUME_SESSION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_EXTERNAL_SOURCE_SESSION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_REDISTRIBUTION_SESSION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_WINDOWS_VIDEO_SESSION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_QPLAY_DMR_SESSION.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_DMR_SESSION.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_AIRPLAY2_SESSION.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            SESSION_TYPE[SessionType.PLAYFI_GOOGLE_CAST_SESSION.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // Four playback states map to 1 to 4, for example PLAYING to 3; other PlaybackState
        // constants read 0.
        PLAYBACK_STATE = new int[PlayFiSession.PlaybackState.values().length];
        try {
            PLAYBACK_STATE[PlayFiSession.PlaybackState.PAUSED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE[PlayFiSession.PlaybackState.NOT_PLAYING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE[PlayFiSession.PlaybackState.PLAYING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PLAYBACK_STATE[PlayFiSession.PlaybackState.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Only the four STATE_RTC_*_SUCCEED constants are mapped, in the order play, pause, next,
        // previous; every other OperationState reads 0.
        REMOTE_CONTROL_STATE = new int[OperationState.values().length];
        try {
            REMOTE_CONTROL_STATE[OperationState.STATE_RTC_PLAY_SUCCEED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            REMOTE_CONTROL_STATE[OperationState.STATE_RTC_PAUSE_SUCCEED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            REMOTE_CONTROL_STATE[OperationState.STATE_RTC_NEXT_TRACK_SUCCEED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            REMOTE_CONTROL_STATE[OperationState.STATE_RTC_PREVIOUS_TRACK_SUCCEED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Only two ControllerEvent constants get a case number: NETWORK_HAS_CHANGED is 1 and
        // STATE_PAIRED is 2.
        CONNECTION_STATE = new int[ControllerEvent.values().length];
        try {
            CONNECTION_STATE[ControllerEvent.NETWORK_HAS_CHANGED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            CONNECTION_STATE[ControllerEvent.STATE_PAIRED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
