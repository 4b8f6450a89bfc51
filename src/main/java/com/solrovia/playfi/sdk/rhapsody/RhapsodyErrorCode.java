package com.solrovia.playfi.sdk.rhapsody;

/**
 * Error codes that can be returned by the Rhapsody APIs.
 */
public enum RhapsodyErrorCode {
	/**
	 * Call was successful.
	 */
	SUCCESS,
	/**
	 * Bad or malformed request.
	 */
	RHAPSODY_BAD_REQUEST,
	/**
	 * You do not have access to the given API.
	 */
	RHAPSODY_REQ_ERROR_UNAUTH,
	/**
	 * The API call failed.
	 */
	RHAPSODY_REQ_ERROR_FAILED,
	/**
	 * Codes without doc comments are still thrown as is by the wrapper's checkError. None of them
	 * triggers a status update.
	 */
	RHAPSODY_FORBIDDEN,
	RHAPSODY_NOT_FOUND,
	/**
	 * Resource requested is no longer available.
	 */
	RHAPSODY_GONE,
	RHAPSODY_CALM,
	RHAPSODY_INTERNAL_SERVER_ERROR,
	/**
	 * Server HTTP Error 503.
	 */
	RHAPSODY_SERVICE_UNAVAILABLE,
	/**
	 * HTTP Error 504.
	 */
	RHAPSODY_GATEWAY_TIMEOUT,
	/**
	 * An internal failure in the SDK occurred.
	 */
	PLAYFI_RHAPSODY_INTERNAL_FAILURE,
	/**
	 * PLAYFI_RHAPSODY_INTERNAL_FAILURE above is one of four codes that checkError also reports to
	 * the status notifier as NETWORK_ERROR. The other three are NETWORK_TIMEOUT,
	 * COULDNOT_RESOLVE_HOST and NETWORK_ERROR itself.
	 */
	PLAYFI_RHAPSODY_INVALID_CREDENTIAL,
	PLAYFI_RHAPSODY_INVALID_PARAMS,
	/**
	 * Out of memory error on device.
	 */
	PLAYFI_RHAPSODY_OUTOF_MEMORY,
	PLAYFI_RHAPSODY_RESPONSE_ERROR,
	PLAYFI_RHAPSODY_JSON_ERROR,
	PLAYFI_RHAPSODY_INVALID_REQUEST,
	/**
	 * Rhapsody service is unavailable in your country.
	 */
	PLAYFI_RHAPSODY_UNAVAILABLE_COUNTRY,
	/**
	 * User needs to be logged in to Rhapsody order to perform the action.
	 */
	PLAYFI_RHAPSODY_NOT_LOGGEDIN,
	/**
	 * The user does not exist.
	 */
	PLAYFI_RAHPSODY_USER_DOES_NOT_EXIST,
	/**
	 * The password does not match.
	 */
	PLAYFI_RAHPSODY_INCORRECT_PASSWORD,
	/**
	 * No username or password passed in.
	 */
	PLAYFI_RAHPSODY_NO_USER_NAME_OR_PASSWORD_PASSED_IN,
	/**
	 * Failed to subscribe to a playlist.
	 */
	PLAYFI_RHAPSODY_PLAYLIST_SUBSCRIPTION_FAILED,
	/**
	 * Failed to update rating.
	 */
	PLAYFI_RHAPSODY_RATING_UPDATE_FAILED,
	/**
	 * Failed to create a playlist.
	 */
	PLAYFI_RHAPSODY_CREATE_PLAYLIST_FAILED,
	/**
	 * Failed to Add a track.
	 */
	PLAYFI_RHAPSODY_ADD_TRACK_FAILED,
	/**
	 * Failed to add an album.
	 */
	PLAYFI_RHAPSODY_ADD_ALBUM_FAILED,
	/**
	 * Failed to remove a track.
	 */
	PLAYFI_RHAPSODY_REMOVE_TRACK_FAILED,
	/**
	 * Failed to remove an album.
	 */
	PLAYFI_RHAPSODY_REMOVE_ALBUM_FAILED,
	/**
	 * Failed to unsubscribe to a playlist.
	 */
	PLAYFI_RHAPSODY_PLAYLIST_UNSUBSCRIPTION_FAILED,
	/**
	 * Failed to performed database operation.
	 */
	PLAYFI_RHAPSODY_DATABASE_OPEARATION_FAILED,
	/**
	 * Skip track limit reached.
	 */
	SKIP_LIMIT_REACHED,
	/**
	 * Network Timeout.
	 */
	NETWORK_TIMEOUT,
	/**
	 * DNS Issue.
	 */
	COULDNOT_RESOLVE_HOST,
	/**
	 * Network Error.
	 */
	NETWORK_ERROR,
	/**
	 * Multiple login error.
	 */
	MULTI_LOGIN_ERROR;
}
