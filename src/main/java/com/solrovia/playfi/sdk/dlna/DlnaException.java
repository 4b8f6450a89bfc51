package com.solrovia.playfi.sdk.dlna;

/**
 * Error holder that the native calls fill in (setErrorEnum) instead of throwing; DlnaApi throws it
 * when an error was set. Unset, getErrorEnum is null.
 */
public class DlnaException extends RuntimeException {

	private static final long serialVersionUID = 2925467001832201442L;

	private DlnaErrorCode mDlnaErrorEnum;

	public DlnaException() {
	}

	public DlnaErrorCode getErrorEnum() {
		return mDlnaErrorEnum;
	}

	public void setErrorEnum(DlnaErrorCode errorEnum) {
		mDlnaErrorEnum = errorEnum;
	}

	/**
	 * HTTP-style codes (400, 401, 404, 410, 420, 500, 503, 504) name the DLNA_* constants; any other
	 * code is taken as the constant's ordinal, and an unknown one as PLAYFI_FAILED.
	 */
	public void setErrorEnum(int code) {
		switch (code) {
			case 400: mDlnaErrorEnum = DlnaErrorCode.DLNA_BAD_REQUEST; break;
			case 401: mDlnaErrorEnum = DlnaErrorCode.DLNA_BAD_OAUTH_REQUEST; break;
			case 404: mDlnaErrorEnum = DlnaErrorCode.DLNA_NOT_FOUND; break;
			case 410: mDlnaErrorEnum = DlnaErrorCode.DLNA_GONE; break;
			case 420: mDlnaErrorEnum = DlnaErrorCode.DLNA_CALM; break;
			case 500: mDlnaErrorEnum = DlnaErrorCode.DLNA_INTERNAL_SERVER_ERROR; break;
			case 503: mDlnaErrorEnum = DlnaErrorCode.DLNA_SERVICE_UNAVAILABLE; break;
			case 504: mDlnaErrorEnum = DlnaErrorCode.DLNA_GATEWAY_TIMEOUT; break;
			default:
				DlnaErrorCode[] codes = DlnaErrorCode.values();
				mDlnaErrorEnum = code >= 0 && code < codes.length ? codes[code] : DlnaErrorCode.PLAYFI_FAILED;
		}
	}

	@Override
	public String toString() {
		return "DlnaException{" + "mDlnaErrorEnum=" + mDlnaErrorEnum + '}';
	}
}
