package com.solrovia.playfi.sdk.player;

/**
 * Represents the possible streaming formats: DASH and HLS.
 */
@Deprecated
public enum StreamingFormat {
    /** 
     * DASH
     */
    DASH,
    /**
     * HLS = HTTP Live Streaming
     */
    HLS,
    /**
     * Unknown = Unknown Format
     */
    UNKNOWN ;

    /**
     * A null format throws NullPointerException. UNKNOWN and any format not matched above map to
     * INPUT_FORMAT_UNKNOWN.
     */
    protected static InputFormat toInputFormat(StreamingFormat streamingFormat) {
        InputFormat inputFormat;
        switch(streamingFormat) {

        case DASH:
            inputFormat = InputFormat.INPUT_FORMAT_DASH;
            break;
        case HLS:
            inputFormat = InputFormat.INPUT_FORMAT_HLS;
            break;
        case UNKNOWN:
        default: 
            inputFormat = InputFormat.INPUT_FORMAT_UNKNOWN;
            break;
        }
        return inputFormat;
    }
}
