/*
 * Maps each input format constant to an int code and back. After the constants exist, a static map
 * is filled from values(). fromCode looks codes up in that map and throws IllegalArgumentException
 * for any code not listed.
 */
package com.solrovia.playfi.sdk.player;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public enum InputFormat {
    INPUT_FORMAT_NOT_SUPPORTED(-1),
    INPUT_FORMAT_UNKNOWN(0),
    INPUT_FORMAT_MP3(10001),
    INPUT_FORMAT_FLAC(10002),
    INPUT_FORMAT_AAC(10003),
    INPUT_FORMAT_WAV(10004),
    INPUT_FORMAT_M4A(10005),
    @Deprecated INPUT_FORMAT_ASF_WMAV1(10006),
    @Deprecated INPUT_FORMAT_ASF_WMAV2(10007),
    @Deprecated INPUT_FORMAT_ASF_WMAV3(10008),
    INPUT_FORMAT_HLS_SXM(10009),
    INPUT_FORMAT_APPSRC(10010),
    INPUT_FORMAT_RTMP(10015),
    /**
     * Codes are not in declaration order, and 10011 is not used. Lookup goes by code value, not by
     * position, so the order here does not matter.
     */
    INPUT_FORMAT_M4A_ALAC(10012),
    INPUT_FORMAT_HLS(10013),
    INPUT_FORMAT_PCM(10014),
    INPUT_FORMAT_AIFF(10016),
    INPUT_FORMAT_DASH(10017),
    INPUT_FORMAT_HIGH_RESOLUTION_AAC(10018),
    INPUT_FORMAT_CHECKTYPE_FORBIDDEN_URL(10097),
    INPUT_FORMAT_CHECKTYPE_TIMEOUT(10098),
    INPUT_FORMAT_ENCRYPTED(10099);

    private int code;
    /**
     * Each code appears once, so no entry overwrites another; a duplicate code would leave only
     * the later constant reachable through fromCode.
     */
    private static final Map<Integer, InputFormat> formatsByCode = new HashMap<Integer, InputFormat>();

    static {
        for (InputFormat format : InputFormat.values()) {
            formatsByCode.put(format.getCode(), format);
        }
    }

    InputFormat(int code) {
        this.code = code;
    }

    /**
     * For example, fromCode(10013) returns INPUT_FORMAT_HLS, fromCode(-1) returns
     * INPUT_FORMAT_NOT_SUPPORTED, and fromCode(10011) throws.
     */
    protected static InputFormat fromCode(int inputFormatCode) {
        InputFormat result = formatsByCode.get(inputFormatCode);
        if (result == null) {
            throw new IllegalArgumentException("Unknown enum value : " + inputFormatCode);
        }
        return result;
    }

    int getCode() {
        return code;
    }
}
