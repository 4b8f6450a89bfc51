package com.solrovia.playfi.sdk.player;

/**
 * Enumeration of the media source types, each with a string label.
 */
public enum MediaSourceType {
    /**
     * Labels are what fromLabel matches. Changing one changes which strings map back.
     */
    LOCAL_MEDIA("Local_Media"),
    PANDORA_MEDIA("Pandora_Media"),
    DLNA_MEDIA("Dlna_Media"),
    QQMUSIC_MEDIA("Qqmusic_Media"),

    VTUNER_RADIO("Vtuner_Radio"),
    VTUNER_PODCAST("Vtuner_Podcast"),

    VTUNER_AUTOMATED_TEST("Vtuner_Automated_Test"),
    @Deprecated
    KKBOX_Media("Kkbox_Media"),

    DEEZER_TRACK("Deezer_Track"),
    DEEZER_ARTIST("Deezer_Artist"),
    DEEZER_RADIO("Deezer_Radio"),

    SIRIUSXM_RADIO("Siriusxm_Radio"),
    SIRIUSXM_EPISODE("Siriusxm_Episode"),

    SPOTIFY_MEDIA("Spotify_Media"),
    @Deprecated
    SONGZA_MEDIA("Songza Media"),

    @Deprecated
    RDIO_TRACK("Rdio_Track"),
    @Deprecated
    RDIO_RADIO("Rdio_Radio"),
    TIDAL_MEDIA("Tidal_Media"),

    IHEARTRADIO_CUSTOM_RADIO("Iheartradio_Custom_Radio"),
    IHEARTRADIO_LIVE_RADIO("Iheartradio_Live_Radio"),
    IHEARTRADIO_CUSTOM_TALK("Iheartradio_Custom_Talk"),
    IHEARTRADIO_PLAYLIST("Iheartradio_Playlist"),

    AMAZON_TRACK("Amazon_Track"),
    AMAZON_RADIO("Amazon_Radio"),

    EXTERNAL_STREAMING_MEDIA("External_Streaming_Media"),

    RHAPSODY_TRACK("Rhapsody_Track"),
    RHAPSODY_RADIO("Rhapsody_Radio"),

    JUKE_TRACK("Juke_Track"),
    JUKE_RADIO("Juke_Radio"),

    QOBUZ_TRACK("Qobuz_Track"),

    TUNEIN_PODCAST("TuneIn_Podcast"),
    TUNEIN_STATION("TuneIn_Station"),

    @Deprecated
    NAMED_PIPE("Named_Pipe"),
    @Deprecated
    PLAYFI_CONTROL_MEDIA("Playfi_Control_Media"),

    NO_MUSIC_SOURCE(""),
    @Deprecated
    ALEXA_SOURCE("Alexa_Source"),
    @Deprecated
    PRESETS_SOURCE("Presets_Source"),
    KKBOX_TRACK("Kkbox_Track"),
    KKBOX_RADIO("Kkbox_Radio"),
    /**
     * fromLabel matches this value only by "3pda".
     */
    ALEXA_3PDA_SOURCE("3pda"),

    SOUNDMACHINE_MEDIA("SoundMachine_Media"),

    RADIODOTCOM_STATION("RadioDotCom_Station"),
    RADIODOTCOM_PODCAST("RadioDotCom_Podcast"),

    @Deprecated
    OTHER("Other"),

    DROPBOX_MEDIA("Dropbox_Media"),
    GOOGLE_PLAY_MEDIA("Google_Play_Media");

    private final String label;

    MediaSourceType(String label) {
        this.label = label;
    }

    /**
     * Returns the {@link MediaSourceType MediaSourceType} whose label matches the provided
     * {@link String label}, ignoring case.
     *
     * @param label of the {@link MediaSourceType MediaSourceType}.
     * @return the {@link MediaSourceType MediaSourceType}, or null if none matches.
     */
    @Deprecated
    public static MediaSourceType fromLabel(String label) {
        // A null label returns null. Matching ignores case and returns the first match in
        // declaration order, so labels must stay distinct.
        if (label != null) {
            for (final MediaSourceType value : values()) {
                if (label.equalsIgnoreCase(value.getLabel())) {
                    return value;
                }
            }
        }
        return null;
    }

    /**
     * Returns the {@link String} representation of {@link MediaSourceType MediaSourceType}.
     *
     * @return the {@link String} representation of a {@link MediaSourceType MediaSourceType}.
     */
    @Deprecated
    public String getLabel() {
        return label;
    }
}
