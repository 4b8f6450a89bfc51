/*
 * Builds lookup tables that turn enum constants into small case numbers for switch statements in
 * this package. Each table is an int array sized to its enum's values().length and indexed by
 * ordinal(). Listed constants get consecutive numbers starting at 1, and any constant not listed
 * keeps the default 0. All seven tables are filled once, in the static initializer, when the class
 * is first used. Each store sits in its own try block catching NoSuchFieldError, so a constant
 * absent from the enum at run time leaves its slot at 0 instead of aborting class initialization.
 */
package com.solrovia.playfi.sdk.player;

import com.solrovia.playfi.sdk.controller.PlayFiSession;
import com.solrovia.playfi.sdk.controller.SessionType;
import com.solrovia.playfi.sdk.controller.ControllerEvent;

/**
 * Holder class for switch maps
 */

class EnumSwitchMaps {

    /**
     * Unlike the other six tables, this one is allocated in its field initializer. That
     * initializer runs before the static block below, so the block can store into it directly.
     */
    static final int[] sessionTypeSwitchMap = new int[SessionType.values().length];
    /**
     * These are blank finals, so Java's definite-assignment rule requires each to be assigned
     * exactly once in the static block, and each is allocated there before its first store. The
     * final modifier fixes only the array reference; the elements stay writable.
     */
    static final int[] fileFormatSwitchMap;
    static final int[] pairingStateSwitchMap;
    static final int[] volumeChangeTypeSwitchMap;
    static final int[] mediaSourceSwitchMap;
    static final int[] inputFormatSwitchMap;
    static final int[] playStateSwitchMap;

    static {
        // Each try wraps a single store, so one missing constant does not skip the stores after
        // it. The empty catch leaves that slot at 0 and moves on to the next store.
        try {
            // Example: if PLAYFI_ALEXA_AVS_SESSION had ordinal 3, element 3 would become 1, so
            // sessionTypeSwitchMap[type.ordinal()] yields 1 for that type.
            sessionTypeSwitchMap[SessionType.PLAYFI_ALEXA_AVS_SESSION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionTypeSwitchMap[SessionType.PLAYFI_ALEXA_3PDA_SESSION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionTypeSwitchMap[SessionType.PLAYFI_SPOTIFY_SESSION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionTypeSwitchMap[SessionType.PLAYFI_QPLAY_DMR_SESSION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionTypeSwitchMap[SessionType.PLAYFI_DMR_SESSION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionTypeSwitchMap[SessionType.PLAYFI_GOOGLE_CAST_SESSION.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionTypeSwitchMap[SessionType.PLAYFI_AIRPLAY2_SESSION.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            sessionTypeSwitchMap[SessionType.PLAYFI_REMOTE_VOLUME_SESSION.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            // This is the last SessionType store, so the table now holds 1 to 9 at the listed
            // ordinals and 0 everywhere else.
            sessionTypeSwitchMap[SessionType.PLAYFI_DIRECT_STREAM_SESSION.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        // The table is sized from AlbumColumns.AudioFormat.values().length, so every ordinal of
        // that enum is a valid index. Only the four formats below get nonzero numbers, 1 to 4, in
        // the order they are stored.
        fileFormatSwitchMap = new int[AlbumColumns.AudioFormat.values().length];
        try {
            fileFormatSwitchMap[AlbumColumns.AudioFormat.MP3.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            fileFormatSwitchMap[AlbumColumns.AudioFormat.M4A.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            fileFormatSwitchMap[AlbumColumns.AudioFormat.AAC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            fileFormatSwitchMap[AlbumColumns.AudioFormat.FLAC.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Six AlbumColumns.PlayerState constants map to 1 through 6, and any other constant of
        // that enum reads as 0.
        pairingStateSwitchMap = new int[AlbumColumns.PlayerState.values().length];
        try {
            pairingStateSwitchMap[AlbumColumns.PlayerState.SEARCHING_FOR_PLAYFI_DEVICES_STATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            pairingStateSwitchMap[AlbumColumns.PlayerState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            pairingStateSwitchMap[AlbumColumns.PlayerState.ATTEMPTING_TO_PAIR_STATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            pairingStateSwitchMap[AlbumColumns.PlayerState.PAIRED_NOT_STREAMING_STATE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            pairingStateSwitchMap[AlbumColumns.PlayerState.PAIRED_CURRENTLY_STREAMING_STATE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            pairingStateSwitchMap[AlbumColumns.PlayerState.PAIRED_STREAMING_PAUSED_STATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        // This table is indexed by ControllerEvent ordinal, and only two events get numbers, 1 and
        // 2. Any other event reads 0 and matches neither.
        volumeChangeTypeSwitchMap = new int[ControllerEvent.values().length];
        try {
            volumeChangeTypeSwitchMap[ControllerEvent.MANUAL_VOLUME_CHANGE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            volumeChangeTypeSwitchMap[ControllerEvent.VOLUME_REQUEST_SENT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // This is the largest table: 34 MediaSourceType constants get 1 through 34 in listing
        // order. The numbers follow the order of these stores, not the ordinal values, so
        // inserting a store mid-list shifts the number of every later constant.
        mediaSourceSwitchMap = new int[MediaSourceType.values().length];
        try {
            // Worked lookup: mediaSourceSwitchMap[PANDORA_MEDIA.ordinal()] is 1 and
            // mediaSourceSwitchMap[LOCAL_MEDIA.ordinal()] is 2.
            mediaSourceSwitchMap[MediaSourceType.PANDORA_MEDIA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.LOCAL_MEDIA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.DLNA_MEDIA.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.QQMUSIC_MEDIA.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.VTUNER_RADIO.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.VTUNER_PODCAST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.VTUNER_AUTOMATED_TEST.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.KKBOX_TRACK.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.KKBOX_RADIO.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.DEEZER_TRACK.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.DEEZER_ARTIST.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.DEEZER_RADIO.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.SIRIUSXM_RADIO.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.SIRIUSXM_EPISODE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.GOOGLE_PLAY_MEDIA.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.DROPBOX_MEDIA.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.RHAPSODY_TRACK.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.RHAPSODY_RADIO.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.IHEARTRADIO_CUSTOM_RADIO.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.IHEARTRADIO_CUSTOM_TALK.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.IHEARTRADIO_LIVE_RADIO.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.IHEARTRADIO_PLAYLIST.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.TIDAL_MEDIA.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.AMAZON_TRACK.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.AMAZON_RADIO.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.QOBUZ_TRACK.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.TUNEIN_PODCAST.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.TUNEIN_STATION.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.SOUNDMACHINE_MEDIA.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.RADIODOTCOM_PODCAST.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.RADIODOTCOM_STATION.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.EXTERNAL_STREAMING_MEDIA.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            mediaSourceSwitchMap[MediaSourceType.SPOTIFY_MEDIA.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            // NO_MUSIC_SOURCE gets its own number, 34. This keeps it distinct from a constant that
            // is not listed at all, which reads 0.
            mediaSourceSwitchMap[MediaSourceType.NO_MUSIC_SOURCE.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        // Eighteen InputFormat constants map to 1 through 18.
        inputFormatSwitchMap = new int[InputFormat.values().length];
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_FLAC.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_MP3.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_PCM.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_AAC.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_HIGH_RESOLUTION_AAC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_WAV.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_M4A.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_RTMP.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_HLS_SXM.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_HLS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_DASH.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_M4A_ALAC.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_AIFF.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_APPSRC.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            // NOT_SUPPORTED, UNKNOWN, CHECKTYPE_TIMEOUT and ENCRYPTED each get a number of their
            // own, 15 to 18, rather than sharing the 0 of unlisted constants.
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_NOT_SUPPORTED.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_UNKNOWN.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_CHECKTYPE_TIMEOUT.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            inputFormatSwitchMap[InputFormat.INPUT_FORMAT_ENCRYPTED.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        // PlayFiSession.PlaybackState maps PAUSED to 1, NOT_PLAYING to 2, PLAYING to 3 and UNKNOWN
        // to 4. A state not listed reads 0, not UNKNOWN's 4.
        playStateSwitchMap = new int[PlayFiSession.PlaybackState.values().length];
        try {
            playStateSwitchMap[PlayFiSession.PlaybackState.PAUSED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playStateSwitchMap[PlayFiSession.PlaybackState.NOT_PLAYING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playStateSwitchMap[PlayFiSession.PlaybackState.PLAYING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            playStateSwitchMap[PlayFiSession.PlaybackState.UNKNOWN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
