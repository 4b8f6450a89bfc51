package com.solrovia.playfi.sdk.player;

/**
 * MediaErrorCode contains values representing media error.
 *
 */
public enum MediaErrorCode {

	/** Unknown error */
	MEDIA_ERROR_UNKNOWN             (1),
	/** Could not resolve hostname */
	MEDIA_ERROR_COULD_NOT_RESOLVE_HOSTNAME      (3),
	/** Output file or output host error */
	MEDIA_ERROR_OUTPUT_FILE_OR_HOST_ERROR   (6),
	/** File type not supported */
	MEDIA_ERROR_FILE_NOT_SUPPORTED          (12),
	/** Connection was reset by peer */
	MEDIA_ERROR_CONNECTION_RESET_BY_PEER    (10),
	/** Playback is forbidden */
	MEDIA_ERROR_FORBIDDEN                   (5),
	/** Stream contains no data */
	MEDIA_ERROR_STREAM_CONTAINS_NO_DATA     (4),
	/** Output host not specified */
	MEDIA_ERROR_OUTPUT_HOST_NOT_SPECIFIED   (22),
	/** No route to host error */
	MEDIA_ERROR_NO_ROUTE_TO_HOST            (99),
	/** Input playback content is encrypted*/
	MEDIA_ERROR_INPUT_IS_ENCRYPTED          (98),
	/** Unable to connect to streaming server*/
	MEDIA_ERROR_COULD_NOT_CONNECT_TO_STREAMING_SERVER (97),
	/** Streaming server has died*/
	MEDIA_ERROR_SERVER_DIED                 (100),
	/** Playback url is invalid error*/
	MEDIA_ERROR_PLAYBACK_URL_INVALID        (102),
	/** Prefetched playback failed */
	MEDIA_ERROR_PREFETCH_PLAYBACK_FAIL      (200),
	/**
	 * Codes are neither sequential nor in declaration order, so a code must be matched by value
	 * and never by ordinal.
	 */
	;

	private int code;

	MediaErrorCode(int code) {
		this.code = code;
	}

	/**
	 * Package-private: code outside this package gets the constant but not its numeric code.
	 */
	int getCode() {
		return code;
	}

}
