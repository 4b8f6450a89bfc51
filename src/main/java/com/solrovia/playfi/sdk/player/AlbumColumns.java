package com.solrovia.playfi.sdk.player;

/**
 * Album columns
 *
 */
class AlbumColumns {

    /** Columns */
    static final String[] projection = new String[] {
            "_id",
            "album_key",
            "album",
            "artist",
            "album_art"
    };

    /** Supported audio formats */
    enum AudioFormat {
        /**
         * Names only, with no numeric code, so their ordinals do not line up with
         * MediaRecorderGst's ENCODING_ values.
         */
        WAV                 ,
        MP3                 ,
        M4A                 ,
        AAC                 ,
        FLAC                ,
        OPUS                ,
    }//end enum AudioFormat


    //player states for the searching and pairing with player
    public enum PlayerState {
        SEARCHING_FOR_PLAYFI_DEVICES_STATE,
        PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE,
        ATTEMPTING_TO_PAIR_STATE,
        PAIRED_NOT_STREAMING_STATE,
        PAIRED_CURRENTLY_STREAMING_STATE,
        PAIRED_STREAMING_PAUSED_STATE,
        ZONE_NOT_PAIRED,
    }//end PlayerState enumeration

}
