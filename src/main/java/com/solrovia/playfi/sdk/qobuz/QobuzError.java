package com.solrovia.playfi.sdk.qobuz;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes reported by the native Qobuz SDK.
 */
public enum QobuzError {
    /**
     * Negative codes come from the SDK itself, small positive codes are curl codes, and
     * three-digit codes are HTTP statuses. Codes must be unique: the lookup map keeps only the
     * last constant for a repeated code.
     */
    PLAYFI_QOBUZ_PLAYBACK_RESTRICTION(-101),
    /**
     * Class not found.
     */
    PLAYFI_QOBUZ_CLASS_NOT_FOUND(-100),
    /**
     * Null data found.
     */
    PLAYFI_QOBUZ_DATA_NULL_FOUND(-99),
    /**
     * Invalid request.
     */
    PLAYFI_QOBUZ_INVALID_REQUEST(-98),
    /**
     * JSON error.
     */
    PLAYFI_QOBUZ_JSON_ERROR(-97),
    /**
     * Response error.
     */
    PLAYFI_QOBUZ_RESPONSE_ERROR(-96),
    /**
     * Out of memory.
     */
    PLAYFI_QOBUZ_OUTOF_MEMORY(-95),
    /**
     * Invalid parameters.
     */
    PLAYFI_QOBUZ_INVALID_PARAMS(-94),
    /**
     * Invalid credential.
     */
    PLAYFI_QOBUZ_INVALID_CREDENTIAL(-93),
    /**
     * Resultant string is null.
     */
    PLAYFI_QOBUZ_RESULTANT_STRING_NULL(-92),
    /**
     * API calls were made in the wrong sequence.
     */
    PLAYFI_QOBUZ_CHECK_API_CALLING_SEQUENCE(-91),
    /**
     * Operation failed; also used for unknown codes.
     */
    PLAYFI_QOBUZ_OPERATION_FAILED(-1),
    /**
     * Success.
     */
    PLAYFI_QOBUZ_SUCCESS(0),
    /**
     * curl error 6: couldn't resolve host.
     */
    LIBCURLE_COULDNT_RESOLVE_HOST(6),
    /**
     * curl error 28: operation timed out.
     */
    LIBCURLE_OPERATION_TIMEDOUT(28),
    /**
     * curl error 35: SSL connect error.
     */
    LIBCURLE_SSL_CONNECT_ERROR(35),
    /**
     * curl error 52: empty reply from server.
     */
    PLAYFI_QOBUZ_REQ_ERROR_EMPTY_REPLY_FROM_SERVER(52),
    /**
     * Database operation failed.
     */
    PLAYFI_QOBUZ_DATABASE_OPEARATION_FAILED(100),
    /**
     * OK
     */
    PLAYFI_QOBUZ_REQ_ERROR_OK(200),
    /**
     * Created.
     */
    PLAYFI_QOBUZ_REQ_CREATED(201),
    /**
     * Not modified.
     */
    PLAYFI_QOBUZ_REQ_ERROR_NOT_MODIFIED(304),
    /**
     * Bad request.
     */
    PLAYFI_QOBUZ_REQ_ERROR_BAD_REQ(400),
    /**
     * Unauthorized.
     */
    PLAYFI_QOBUZ_REQ_ERROR_UNAUTH(401),
    /**
     * Request failed.
     */
    PLAYFI_QOBUZ_REQ_ERROR_FAILED(402),
    /**
     * Not found.
     */
    PLAYFI_QOBUZ_REQ_ERROR_NOT_FIND(404),
    /**
     *  Server error.
     */
    PLAYFI_QOBUZ_REQ_ERROR_SERV_ERR(500),
    /**
     *  A curl error code for a failed connection.
     */
    PLAYFI_LIBCURLE_CONNECTION_FAILED(7),
    /**
     *  A curl error code for send error.
     */
    PLAYFI_LIB_CURL_SEND_ERROR(55),
    /**
     *  A curl error code for receive error.
     */
    PLAYFI_LIB_CURL_RECV_ERROR(56),
    /**
     * SSL peer could not be verified.
     */
    PLAYFI_SSL_PEER_UNVERIFIED(60);

    private final int code;

    /**
     * Filled once when the class loads and only read after that.
     */
    private static final Map <Integer , QobuzError > valueMap = new HashMap<Integer, QobuzError>();
    //fill the map.
    static {
        for(QobuzError e : values()) {
            valueMap.put(e.getCode(), e);
        }
    }

    /**
     * Never returns null. An unmapped code is logged and becomes PLAYFI_QOBUZ_OPERATION_FAILED;
     * for example, fromCode(503) returns that constant.
     */
    public static QobuzError fromCode (int code) {
        QobuzError error = valueMap.get(code);
        if(error == null) {
            QobuzLogger.logText("[sdk.qobuz] Unknown Enum = " + code);
            return QobuzError.PLAYFI_QOBUZ_OPERATION_FAILED;
        }
        return error;
    }

    QobuzError(int code) {
        this.code = code;
    }

    int getCode() {
        return this.code;
    }
}
