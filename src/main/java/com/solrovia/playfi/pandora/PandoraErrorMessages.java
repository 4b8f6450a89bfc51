/*
 * Keeps one process-wide map from Pandora error code numbers to display texts. Each construction
 * writes all twenty entries into the shared static map and replaces any earlier text for the same
 * code, so the instance itself holds no state. Readers look a code up in messages or either alias
 * and get null for a code that was never put.
 */
package com.solrovia.playfi.pandora;

import android.util.SparseArray;

import com.solrovia.playfi.pandora2.ErrorCode;

/**
 * The texts shown for Pandora error codes, keyed by ErrorCode.getCode(). PandoraActivity fills the
 * table once, from its string resources, in the order of the constructor's parameters.
 */
public class PandoraErrorMessages {
	public static final SparseArray<String> messages = new SparseArray<>();
	/**
	 * MESSAGES and ERROR_MESSAGES are the same instance as messages, not copies, so a put through
	 * any of the three names shows through all of them.
	 */
	public static final SparseArray<String> MESSAGES = messages;
	public static final SparseArray<String> ERROR_MESSAGES = messages;

	/**
	 * Texts are matched to codes only by parameter position, so a string passed in the wrong slot
	 * is shown for the wrong code with no check. A null argument is stored as null, which a lookup
	 * can't tell apart from a code that is absent.
	 */
	public PandoraErrorMessages(String success, String asyncTaskCancelled, String maintenanceMode,
			String secureProtocolRequired, String certificateRequired, String apiVersionNotSupported,
			String licensingRestrictions, String readOnlyMode, String invalidLogin, String userNotActive,
			String maxStationsReached, String stationDoesNotExist, String callNotAllowed,
			String deviceNotFound, String stationNameTooLong, String deviceDisabled,
			String connectionFailed, String unknownHost, String connectionTimeout, String socketTimeout) {
		// If two ErrorCode constants return the same code, the later put overwrites the earlier
		// text.
		messages.put(ErrorCode.SUCCESS.getCode(), success);
		messages.put(ErrorCode.ASYNC_TASK_CANCELLED.getCode(), asyncTaskCancelled);
		messages.put(ErrorCode.MAINTENANCE_MODE.getCode(), maintenanceMode);
		messages.put(ErrorCode.SECURE_PROTOCOL_REQUIRED.getCode(), secureProtocolRequired);
		messages.put(ErrorCode.CERTIFICATE_REQUIRED.getCode(), certificateRequired);
		messages.put(ErrorCode.API_VERSION_NOT_SUPPORTED.getCode(), apiVersionNotSupported);
		messages.put(ErrorCode.LICENSING_RESTRICTIONS.getCode(), licensingRestrictions);
		messages.put(ErrorCode.READ_ONLY_MODE.getCode(), readOnlyMode);
		messages.put(ErrorCode.INVALID_LOGIN.getCode(), invalidLogin);
		messages.put(ErrorCode.USER_NOT_ACTIVE.getCode(), userNotActive);
		messages.put(ErrorCode.MAX_STATIONS_REACHED.getCode(), maxStationsReached);
		messages.put(ErrorCode.STATION_DOES_NOT_EXIST.getCode(), stationDoesNotExist);
		messages.put(ErrorCode.CALL_NOT_ALLOWED.getCode(), callNotAllowed);
		messages.put(ErrorCode.DEVICE_NOT_FOUND.getCode(), deviceNotFound);
		messages.put(ErrorCode.STATION_NAME_TOO_LONG.getCode(), stationNameTooLong);
		messages.put(ErrorCode.ERROR_DEVICE_DISABLED.getCode(), deviceDisabled);
		messages.put(ErrorCode.CONNECTION_FAILED.getCode(), connectionFailed);
		messages.put(ErrorCode.UNKNOWN_HOST.getCode(), unknownHost);
		messages.put(ErrorCode.CONNECTION_TIMEOUT.getCode(), connectionTimeout);
		messages.put(ErrorCode.SOCKET_TIMEOUT.getCode(), socketTimeout);
	}
}
