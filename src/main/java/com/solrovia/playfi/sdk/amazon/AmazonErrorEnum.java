package com.solrovia.playfi.sdk.amazon;

import java.util.HashMap;
import java.util.Map;

/**
 * Codes fall into three groups: small positive transport codes, HTTP status codes from 200 to 500,
 * and negative SDK codes from -101 to -114, plus -1. SUCCESS(0) and AMAZON_REQ_ERROR_OK(200) are
 * separate constants.
 */
public enum AmazonErrorEnum {
    /**
     * An unknown error occurred.
     * */
    UNKNOWN_ERROR(-1),
    /**
     * Indicates the operation was successful.
     */
    SUCCESS(0),
    /**
     * Couldn't resolve host. The given remote host was not resolved.
     */
    COULD_NOT_RESOLVE_HOST(6),
    /**
     * Failed to connect() to host or proxy.
     */
    CONNECTION_FAILED(7),
    /**
     * Operation timeout. The specified time-out period was reached according to the conditions.
     */
    OPERATION_TIMED_OUT(28),
    /**
     * A problem occurred somewhere in the SSL/TLS handshake.
     */
    SSL_ERROR(35),

    /**
     * Request is executed by server and performs the corresponding operation by server side.
     */
    AMAZON_REQ_ERROR_OK(200),
    /**
     * The server does not understand the request and cannot perform the corresponding operation
     */
    AMAZON_REQ_ERROR_BAD_REQ(400),
    /**
     * An unauthorized request is sent to server
     */
    AMAZON_REQ_ERROR_UN_AUTH(401),
    /**
     * Payment required
     */
    AMAZON_REQ_ERROR_FAILED(402),
    /**
     * Request of access is denied by server
     */
    AMAZON_REQ_ERROR_FORBIDDEN(403),
    /**
     * The requested resources don't exist in server side
     */
    AMAZON_REQ_ERROR_NOT_FIND(404),
    /**
     * The request method is not allowed by the server
     */
    AMAZON_REQ_METHOD_NOT_ALLOWED(405),
    /**
     * When the server meet an unexpected error, it eventually throws this error
     */
    AMAZON_REQ_ERROR_SERVER_ERR(500),

    /**
     * The request failed with an unknown failure.
     */
    PLAYFI_AMAZON_BROWSE_REQUEST_FAILED(-1),
    /**
     * The system failed to complete the requested operation
     * because reported invalid credential such as expired token.
     */
    PLAYFI_AMAZON_INVALID_CREDENTIAL(-101),
    /**
     * The system failed to complete the requested operation
     * because reported invalid parameters to the SDK
     */
    PLAYFI_AMAZON_INVALID_PARAMS(-102),
    /**
     * Out of memory error.
     */
    PLAYFI_AMAZON_OUT_OF_MEMORY(-103),
    /**
     * An Amazon API error occurred.
     */
    PLAYFI_AMAZON_RESPONSE_ERROR(-104),

    /**
     * A JSON parse error occurred.
     */
    PLAYFI_AMAZON_JSON_ERROR(-105),

    /**
     * An invalid request error occurred.
     */
    PLAYFI_AMAZON_INVALID_REQUEST(-106),

    /**
     * Invalid nation
     */
    PLAYFI_AMAZON_INVALID_NATION(-107),

    /**
     * Not logged in
     */
    PLAYFI_AMAZON_NOT_LOGGED_IN(-108),

    /**
     * Not init
     */
    PLAYFI_AMAZON_NOT_INIT(-109),

    /**
     * Could not find java class
     */
    PLAYFI_AMAZON_JAVA_CLASS_NOT_FOUND(-110),

    PLAYFI_AMAZON_AUTHENTICATION_REQUIRED(-111),
    PLAYFI_AMAZON_TRACK_EXPIRED(-112),
    PLAYFI_AMAZON_SERVER_UNAVAILABLE(-113),
    PLAYFI_AMAZON_BASEURL_CHANGED(-114);

    private static final Map<Integer, AmazonErrorEnum> CODE_MAP = new HashMap<>();

    static {
        // Filled in declaration order, so when two constants share a code the later one wins. Code
        // -1 maps to PLAYFI_AMAZON_BROWSE_REQUEST_FAILED, and fromCode never returns UNKNOWN_ERROR
        // for -1.
        for (AmazonErrorEnum eErrorCode : values()) {
            CODE_MAP.put(eErrorCode.getCode(), eErrorCode);
        }
    }

    private final int code;

    AmazonErrorEnum(int code) {
        this.code = code;
    }

    /**
     * Never returns null. A code missing from CODE_MAP is logged and mapped to UNKNOWN_ERROR, so
     * fromCode(404) gives AMAZON_REQ_ERROR_NOT_FIND while fromCode(501) gives UNKNOWN_ERROR.
     */
    public static AmazonErrorEnum fromCode(int code) {
        AmazonErrorEnum eErrorCode = CODE_MAP.get(code);

        if (eErrorCode == null) {
            AmazonLogger.logMessage("[sdk.amazon] Unknown Enum = " + code);

            eErrorCode = UNKNOWN_ERROR;
        }

        return eErrorCode;
    }

    /**
     * Package-private, so code outside this package can only go from codes to constants through
     * fromCode.
     */
    int getCode() {
        return code;
    }
}
