/*
 * Enumerates radio.com service, transport and playback errors, each paired with a numeric code,
 * and maps native integer codes back to constants through a static lookup table, falling back to
 * the unknown error.
 */
package com.solrovia.playfi.sdk.radiodotcom;

import java.util.HashMap;
import java.util.Map;

/**
 * RadioDotCom error codes.
 */

public enum RadioDotComErrorCode {

    PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR(-1),
    PLAYFI_RADIO_DOT_COM_INVALID_PARAMS(-94),
    PLAYFI_RADIO_DOT_COM_SUCCESS(0),
    LIBCURLE_COULDNT_RESOLVE_HOST(6),
    LIBCURLE_OPERATION_TIMEDOUT(28),
    LIBCURLE_SSL_CONNECT_ERROR(35),
    PLAYFI_RADIO_DOT_COM_REQ_ERROR_BAD_REQ(400),
    PLAYFI_RADIO_DOT_COM_REQ_ERROR_DATA_NOT_FOUND(404),
    PLAYFI_RADIO_DOT_COM_REQ_INTERNAL_SERVER_ERROR(500),
    PLAYFI_RADIO_DOT_COM_LOCATION_UNSUPPORTED(800),
    PLAYBACK_ERROR(1001),
    PLAYFI_LIBCURLE_CONNECTION_FAILED(7),
    PLAYFI_LIB_CURL_SEND_ERROR(55),
    PLAYFI_LIB_CURL_RECV_ERROR(56),
    PLAYFI_SSL_PEER_UNVERIFIED(60);


    private int code;

    private static final Map<Integer,RadioDotComErrorCode> codeMap = new HashMap<>();

    static {
        // Filled once at class initialization; every code number is distinct, so no entry
        // overwrites another.
        for (RadioDotComErrorCode code : RadioDotComErrorCode.values()) {
            codeMap.put(code.getCode(), code);
        }
    }

    RadioDotComErrorCode(int code) {
        this.code = code;
    }

    /**
     * Example: fromCode(28) returns LIBCURLE_OPERATION_TIMEDOUT, while fromCode(999) finds no
     * entry, sends a message to HttpClient's listener if one is set, and returns
     * PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR.
     */
    public static RadioDotComErrorCode fromCode(final int code) {
        System.out.println("RadioDotCom : Num is : " + code);
        final RadioDotComErrorCode errorType = codeMap.get(code);
        if (errorType == null) {
            if(HttpClient.getInstance().getListener() != null) {
                HttpClient.getInstance().getListener().onResult("RadioDotCom :Unknown enum value : " + code + " returning PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR" );
            }
            return PLAYFI_RADIO_DOT_COM_UNKNOWN_ERROR;
        }
        return errorType;
    }

    int getCode() {
        return code;
    }
}
