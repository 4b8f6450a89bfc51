package com.solrovia.playfi.sdk.kkbox;

import java.util.HashMap;
import java.util.Map;

/** Represent error codes received from KKBox.
 */
public enum KkboxErrorCode {
    /**
     * Each number is the raw code that fromCode maps back to this constant, so changing one
     * changes which constant callers receive.
     */
    ACCOUNT_DOES_NOT_EXIST(-1),                  // -1. The account or email($1) is not exist
    WRONG_PASSWORD(-2),                          // -2. Account and password do not match
    EXCEPTION_HANDLING_LOGIN_FAILED(-3),         // -3. Exception handling the login
    NON_SERVICE_AREA(-4),                        // -4. Non-service area
    UNKNOWN_ERROR(-999),                         // -999. Unknown error
    CONNECTION_TIMEOUT(9005),                    // 9005. Connection timeout
    UNKNOWN_NETWORK_EXCEPTION(3),                // 3.   Unknown network exception
    RE_LOGIN_FAILED(2),                          // 2. Try to re-login again but failed
    NO_ERROR(4),                                 // 4. No error
    ERROR_IN_CHECK_TYPE(5),                      // 5. Error in check type
    UNABLE_TO_PLAY_ANY_SONG(6),                  // 6. Unable to play any songs
    SUCCESS(1),                                  // 1. Success
    SERVER_BUSY(8),                              // 8. Server is too busy

    PLAYFI_KKBOX_REQ_ERROR_OK(200),              // 200 Http response OK
    PLAYFI_KKBOX_REQ_ERROR_BAD_REQ(400),         // 400 Http response bad request
    PLAYFI_KKBOX_REQ_ERROR_UNAUTH(401),          // 401 Http response unauthorized
    PLAYFI_KKBOX_REQ_ERROR_FAILED(402),          // 402 Http response failed
    PLAYFI_KKBOX_INVALID_AUTHENTICATION(403),    // 403 Invalid authorization code
    PLAYFI_KKBOX_REQ_ERROR_NOT_FIND(404),        // 404 Http response not find
    PLAYFI_KKBOX_REQ_ERROR_SERV_ERR(500),        // 500 Internal Server Error
    PLAYFI_KKBOX_SSL_ERROR(35),                  // 35.  SSL error

    PLAYFI_KKBOX_CLASS_NOT_FOUND(-100),
    PLAYFI_KKBOX_DATA_NULL_FOUND(-99),
    PLAYFI_KKBOX_INVALID_REQUEST(-98),
    PLAYFI_KKBOX_JSON_ERROR(-97),
    PLAYFI_KKBOX_OUTOF_MEMORY(-96),
    PLAYFI_KKBOX_INVALID_PARAMS(-95),
    PLAYFI_KKBOX_RESULTANT_STRING_NULL(-94),
    PLAYFI_KKBOX_RESULTANT_OBJECT_NULL(-93),
    PLAYFI_KKBOX_CHECK_API_CALLING_SEQUENCE(-92),
    /**
     * This success code is distinct from SUCCESS(1), so fromCode(0) and fromCode(1) return
     * different constants and callers must test for the one they expect.
     */
    PLAYFI_KKBOX_SUCCESS(0),                     // 0.   Success
    PLAYFI_LIBCURLE_CONNECTION_FAILED(7),        // 7.   Failed to connect() to host or proxy.
    PLAYFI_LIB_CURL_SEND_ERROR(55),              // 55.  Failed sending network data
    PLAYFI_LIB_CURL_RECV_ERROR(56),              // 56.  Failure in receiving network data
    PLAYFI_SSL_PEER_UNVERIFIED(60);

    private int code;
    /**
     * Filled once in the static block below and only read afterwards.
     */
    private static final Map<Integer, KkboxErrorCode> errorsByCode = new HashMap<>();

    static {
        // Enum constants are built before this block runs, so values() already holds every
        // constant here.
        for (KkboxErrorCode error : KkboxErrorCode.values()) {
            // Keyed by code, so codes must stay unique; a repeated code makes the later constant
            // replace the earlier one in fromCode lookups.
            errorsByCode.put(error.getCode(), error);
        }
    }

    KkboxErrorCode(int code) {
        this.code = code;
    }

    /**
     * Maps an error code to a KkboxErrorCode enum.
     *
     * @param code The error code to map.
     * @return The KkboxErrorCode associated with that code or KkboxErrorCode.UNKNOWN_ERROR if unknown.
     */
    public static KkboxErrorCode fromCode(int code) {
        // Never returns null: a code with no constant is logged and mapped to UNKNOWN_ERROR.
        // fromCode(-999) also yields UNKNOWN_ERROR, but without the log line.
        KkboxErrorCode error = errorsByCode.get(code);
        if (error == null) {
            KkboxLog.logMessage("[sdk.kkbox] Unknown Enum = " + code);
            error = KkboxErrorCode.UNKNOWN_ERROR;
        }
        return error;
    }

    /**
     * Getter for the underlying error code.
     *
     * @return The integer representing the error code.
     */
    int getCode() {
        return code;
    }
}
