package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.KkboxErrorCode;

/**
 * Wraps errors resulting from KKBox requests
 */
public class KKBoxException extends Exception {
	private static final long serialVersionUID = -3431835725978750059L;

	/**
	 * Both fields stay null after the no-argument constructor until a setter runs.
	 */
	private KkboxErrorCode mKKBoxErrorEnum;
	private Error mError;

    /** Constructs a new KKBoxException */
    public KKBoxException() {
    }

    /**
     * Constructs a new KKBoxException with the specified KKBox error code
     *
     * @param error The {@link KkboxErrorCode} to associate with the exception
     */
    public KKBoxException(KkboxErrorCode error) {
        mKKBoxErrorEnum = error;
    }


    /**
     * Null unless setError was called.
     */
    public Error getError() {
		return mError;
	}

	public KkboxErrorCode getErrorEnum() {
		return mKKBoxErrorEnum;
	}

	/**
     * Sets the {@link Error} of the exception
     *
     * @param error The {@link Error} to associate with the exception
     */
	public void setError(Error error) {
		this.mError = error;
	}

	/**
     * Sets the {@link KkboxErrorCode} of the exception
     *
     * @param errorEnum The {@link KkboxErrorCode} to associate with the exception
     */
	public void setErrorEnum(KkboxErrorCode errorEnum) {
		this.mKKBoxErrorEnum = errorEnum;
	}

	/**
     * Sets the {@link KkboxErrorCode} of the exception from a numeric code
     *
     * @param code The numeric code to use to retrieve the {@link KkboxErrorCode} of the exception
     */
	public void setErrorEnum(int code) {
		// The mapping of codes to constants, including codes with no match, is defined by
		// KkboxErrorCode.fromCode.
		this.mKKBoxErrorEnum = KkboxErrorCode.fromCode(code);
	}

	@Override
    /**
     * @return String representation of the exception
     */
	public String toString() {
		// Unset fields print as "null".
		return "KKBoxException{" +
				"mKKBoxErrorEnum=" + mKKBoxErrorEnum +
				", mError=" + mError +
				'}';
	}

}
