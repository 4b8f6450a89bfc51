package com.solrovia.playfi.sdk.iheartradio;

import java.util.HashMap;
import java.util.Map;

/**
 * Error codes returned by iHeart. These are to be used whenever an error is received as a response to an iHeart request.
 *
 */

public enum IHeartRadioError {

    /**
     * Each numeric value must be unique. The lookup map keeps one constant per value, so a
     * duplicate value would leave only the later constant reachable through fromValue.
     */
    SUCCESS(200),

    //Common Errors
    IHEARTRADIO_BAD_REQUEST(400),
    IHEARTRADIO_REQ_ERROR_UNAUTH(401),
    IHEARTRADIO_REQ_ERROR_FAILED(402),
    IHEARTRADIO_FORBIDDEN(403),
    IHEARTRADIO_NOT_FOUND(404),
    IHEARTRADIO_GONE(410),
    IHEARTRADIO_CALM(420),
    IHEARTRADIO_INTERNAL_SERVER_ERROR(500),
    IHEARTRADIO_INSUFFICIENT_DATA(501),
    IHEARTRADIO_SERVICE_UNAVAILABLE(503),
    IHEARTRADIO_GATEWAY_TIMEOUT(504),
    COULDNT_RESOLVE_HOST(6),
    LIBCURLE_COULDNT_CONNECT(7),
    OPERATION_TIMEDOUT(28),

    //Authentication API
    IHEARTRADIO_INVALID_USER(101),
    IHEARTRADIO_INVALID_PASSWORD(106),
    IHEARTRADIO_INVALID_DEVICEID_OR_DEVICE_NAME(115),
    
	IHEARTRADIO_INVALID_REQUEST(-1),
	IHEARTRADIO_INVALID_PARAMS(-2),
	IHEARTRADIO_RESPONSE_ERROR(-3),
	IHEARTRADIO_JSON_ERROR(-4),
	IHEARTRADIO_OUTOF_MEMORY(-5),
	IHEARTRADIO_ACCESS_DENIED(-6),
	IHEARTRADIO_AUTHORIZATION_ERROR(-7),
	IHEARTRADIO_JAVA_CLASS_NOT_FOUND(-8),
	IHEARTRADIO_UNEXPECTED_ARGUMENT(-9),
	IHEARTRADIO_INVALID_API_KEY(-10),
	IHEARTRADIO_INVALID_LONGITUDE(-11),
	IHEARTRADIO_INVALID_LATITUDE(-12),
	IHEARTRADIO_INVALID_STATEID(-13),
	IHEARTRADIO_INVALID_ZIPCODE(-14),
	IHEARTRADIO_INVALID_SEARCH_TYPE(-15),
	IHEARTRADIO_NULL_FOUND(-16),
	IHEARTRADIO_USER_LOGGED_OUT(2),
	IHEARTRADIO_DAILY_SKIP_LIMIT_REACHED(-17),
	IHEARTRADIO_FAVORITE_SIZE_EXCEEDED(-18),
	IHEARTRADIO_FAVORITES_NOT_FOUND(-19),
	IHEARTRADIO_HOURLY_SKIP_LIMIT_REACHED(-20),
	
	IHEARTRADIO_PLAYBACK_ERROR(-21),
	
	IHEARTRADIO_GENERAL_ERROR(100),
    PLAYFI_IHEARTRADIO_DATABASE_OPEARATION_FAILED(102);


    /** Tag used for logging purposes **/
    private static final String TAG = "sdk.iheartradio";

    // Map from numeric value to enum object, filled in the static block below.
    private static final Map<Integer, IHeartRadioError> IHEARTRADIO_ERROR_ENUM_MAP = new HashMap<>();

    private int mNumVal;

    /**
     * Constructor for all the enum objects defined above. It stores the numeric value of the error.
     */
    IHeartRadioError(int numVal) {

        this.mNumVal = numVal;

    }

    /**
     * Never returns null. Any value not listed here is logged and mapped to
     * IHEARTRADIO_INVALID_REQUEST (-1).
     */
    public static IHeartRadioError fromValue(int numVal) {

        IHeartRadioError type = IHEARTRADIO_ERROR_ENUM_MAP.get(numVal);

        // If there is no enum object for the value received, log it and fall back to IHEARTRADIO_INVALID_REQUEST.
        if (type == null) {
            IHeartLogger.logMessage("[" + TAG + "] Unknown Enum = " + numVal);
            type = IHEARTRADIO_INVALID_REQUEST;
        }

        return type;

    }

    int getValue() {
        return mNumVal;
    }


    // Populate the map of enum objects
    static {

        //Iterate over all the values present in the enum. Add the numeric value and the enum object to the map.
        for (IHeartRadioError cmnd : IHeartRadioError.values()) {
            // Enum constants are built before this block runs, and static initializers run in
            // textual order, so the map field must be declared above this block.
            IHEARTRADIO_ERROR_ENUM_MAP.put(cmnd.getValue(), cmnd);
        }

    }
}
