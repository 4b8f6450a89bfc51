/*
 * Maps the numeric error codes of the Deezer layer to named constants. The codes cover local
 * failures, libcurl transport results, HTTP statuses and service errors. fromCode looks a number
 * up in a map built once, so callers can turn a raw code into a constant.
 */
package com.solrovia.playfi.sdk.deezer;

import java.util.HashMap;
import java.util.Map;

public enum DeezerError {

    // custom local enums starting with -100
    PLAYFI_DEEZER_CLASS_NOT_FOUND(-100),
    PLAYFI_DEEZER_DATA_NULL_FOUND(-99),
    PLAYFI_DEEZER_INVALID_REQUEST(-98),
    PLAYFI_DEEZER_JSON_ERROR(-97),
    PLAYFI_DEEZER_RESPONSE_ERROR(-96),
    PLAYFI_DEEZER_OUTOF_MEMORY(-95),
    PLAYFI_DEEZER_INVALID_PARAMS(-94),
    PLAYFI_DEEZER_INVALID_CREDENTIAL(-93),
    PLAYFI_DEEZER_RESULTANT_STRING_NULL(-92),
    PLAYFI_DEEZER_CHECK_API_CALLING_SEQUENCE(-91),
    PLAYFI_DEEZER_AUTH_ERROR(-90),
    PLAYFI_DEEZER_UNKNOWN_ERROR(-1),

    PLAYFI_DEEZER_SUCCESS(0),
    PLAYFI_DEEZER_EXCEPTION(4),

    // libcurl errors
    LIBCURLE_COULDNT_RESOLVE_HOST(6),
    LIBCURLE_COULDNT_CONNECT(7),
    LIBCURLE_OPERATION_TIMEDOUT(28),
    LIBCURLE_SSL_CONNECT_ERROR(35),

    PLAYFI_DEEZER_REQ_ERROR_EMPTY_REPLY_FROM_SERVER(52),

    PLAYFI_DEEZER_ITEMS_LIMIT_EXCEEDED_ERROR(100),
    PLAYFI_DEEZER_PARAMETER_ERROR(101),

    // HTTP request error codes
    PLAYFI_DEEZER_REQ_ERROR_OK(200),
    PLAYFI_DEEZER_REQ_CREATED(201),

    PLAYFI_DEEZER_TOKEN_INVALID_ERROR(300),

    PLAYFI_DEEZER_REQ_ERROR_NOT_MODIFIED(304),
    PLAYFI_DEEZER_REQ_ERROR_BAD_REQ(400),
    PLAYFI_DEEZER_REQ_ERROR_UNAUTH(401),
    PLAYFI_DEEZER_REQ_ERROR_FAILED(402),
    PLAYFI_DEEZER_REQ_ERROR_NOT_FIND(404),
    PLAYFI_DEEZER_REQ_TIMED_OUT(408),
    PLAYFI_DEEZER_REQ_ERROR_SERV_ERR(500),

    PLAYFI_DEEZER_PARAMETER_MISSING_ERROR(501),
    PLAYFI_DEEZER_QUERY_INVALID_ERROR(600),
    PLAYFI_DEEZER_SERVICE_BUSY_ERROR(700),
    PLAYFI_DEEZER_DATA_NOT_FOUND_ERROR(800),
    PLAYFI_DEEZER_HOURLY_SKIP_LIMIT_REACHED(1001),

    PLAYFI_DEEZER_ARTIST_NO_RADIO(1002),
    PLAYFI_DEEZER_TRACK_UNAVAILABLE(1003),

    PLAYFI_LIB_CURL_SEND_ERROR(55),
    PLAYFI_LIB_CURL_RECV_ERROR(56),
    PLAYFI_SSL_PEER_UNVERIFIED(60);

    /**
     * Filled in the static block, not in the constructor, because enum constants are built before
     * static fields are initialized.
     */
    private static final Map<Integer, DeezerError> codeMap = new HashMap<>();

    static {
        DeezerError[] enums = values();
        for (DeezerError e : enums) {
            // Each code is unique; a repeated code would leave the later constant in the map.
            codeMap.put(e.getCode(), e);
        }
    }

    private final int code;

    DeezerError(int code) {
        this.code = code;
    }

    /**
     * For example, 404 gives PLAYFI_DEEZER_REQ_ERROR_NOT_FIND. An unlisted code such as 999 is
     * logged and gives PLAYFI_DEEZER_UNKNOWN_ERROR (-1), never null.
     */
    public static DeezerError fromCode(int errorCode) {
        DeezerError error = codeMap.get(errorCode);
        if (error == null) {
            DeezerLog.logMessage("[sdk.deezer] Unknown Enum = " + errorCode);
            error = PLAYFI_DEEZER_UNKNOWN_ERROR;
        }

        return error;
    }

    int getCode() {
        return this.code;
    }

}
