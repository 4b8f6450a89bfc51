/*
 * Enumerates the numeric result codes the TuneIn calls report, including negative SDK codes,
 * network codes and success values. fromCode turns a raw int into a constant through a map built
 * once when the class loads, and returns PLAYFI_TUNEIN_UNKNOWN_ERROR, after logging the number,
 * for any code with no constant.
 */
package com.solrovia.playfi.sdk.tunein;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public enum TuneInErrorCode {

    OPERATION_TIMED_OUT(28),

    /**
     * Indicates a failure when attempting to validate an SSL connection.
     */
    SSL_ERROR(35),

    PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED(100),

    PLAYFI_TUNEIN_REQ_ERROR_OK(200),
    PLAYFI_TUNEIN_REQ_ERROR_BAD_REQ(400),
    PLAYFI_TUNEIN_REQ_ERROR_UNAUTH(401),
    PLAYFI_TUNEIN_REQ_ERROR_FAILED(402),
    PLAYFI_TUNEIN_REQ_ERROR_NOT_FIND(404),
    PLAYFI_TUNEIN_REQ_ERROR_SERV_ERR(500),

    PLAYFI_RESULTANT_OBJECT_NULL(-102),
    PLAYFI_RESULTANT_STRING_NULL(-101),
    PLAYFI_TUNEIN_CLASS_NOT_FOUND(-100),
    PLAYFI_TUNEIN_DATA_NULL_FOUND(-99),
    PLAYFI_TUNEIN_INVALID_REQUEST(-98),
    PLAYFI_TUNEIN_JSON_ERROR(-97),
    PLAYFI_TUNEIN_RESPONSE_ERROR(-96),
    PLAYFI_TUNEIN_OUTOF_MEMORY(-95),
    PLAYFI_TUNEIN_INVALID_PARAMS(-94),
    PLAYFI_TUNEIN_RESULTANT_STRING_NULL(-93),
    PLAYFI_TUNEIN_RESULTANT_OBJECT_NULL(-92),
    PLAYFI_TUNEIN_CHECK_API_CALLING_SEQUENCE(-91),

    PARTNER_NOT_SUPPORTED(-3),

    PLAYFI_TUNEIN_UNKNOWN_ERROR(-1),

    PLAYFI_TUNEIN_SUCCESS(0),


    /*CURL ERRORS*/
    CURL_COULDNT_RESOLVE_HOST(6),
    CURL_COULDNT_CONNECT(7),
    CURL_SEND_ERROR(55),
    CURL_RECV_ERROR(56),

    /**
     * Indicates a failure when attempting to validate an SSL connection. The connection could not be verified.
     */
    PLAYFI_SSL_PEER_UNVERIFIED(60),

    PLAYBACK_ERROR(1001);

    /**
     * Boxed Integer keys in a HashMap; the annotation silences the Android lint hint to use
     * SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, TuneInErrorCode> codeLookup;

    static {
        codeLookup = new HashMap<>();
        // Each constant's code is distinct, so no entry is overwritten; a repeated code would map
        // to the constant declared later.
        for (TuneInErrorCode enumValue : TuneInErrorCode.values()) {
            codeLookup.put(enumValue.getCode(), enumValue);
        }
    }

    private final int code;

    TuneInErrorCode(int code) {
        this.code = code;
    }

    /**
     * Never returns null: fromCode(404) gives PLAYFI_TUNEIN_REQ_ERROR_NOT_FIND, while
     * fromCode(12345) logs it and gives PLAYFI_TUNEIN_UNKNOWN_ERROR.
     */
    protected static TuneInErrorCode fromCode(int code) {
        TuneInErrorCode result = codeLookup.get(code);

        if (result == null) {
            TuneInLogger.logString("[sdk.tunein] Unknown Enum = " + code);
            result = TuneInErrorCode.PLAYFI_TUNEIN_UNKNOWN_ERROR;
        }
        return result;
    }

    int getCode() {
        return code;
    }
}
