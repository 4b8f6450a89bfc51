package com.solrovia.playfi.sdk.iheartradio;

public class IHeartRadioException extends Exception {

	private static final long serialVersionUID = 2863605206448702973L;
	private Error[] mErrors;

	private IHeartRadioError mIHeartRadioErrorEnum;

	public IHeartRadioException(Exception e) {
		super(e);
	}

	/**
	 * Leaves the cause, errors and error enum null until the setters run.
	 */
	public IHeartRadioException() { }

	public Error[] getErrors() {
		return mErrors;
	}

	/**
	 * Returns iHeartRadio error Enum
	 */
	public IHeartRadioError getIHeartRadioErrorEnum() {
		return mIHeartRadioErrorEnum;
	}

	public void setErrors(Error[] errors) {
		mErrors = errors;
	}

	/**
	 * Sets the error enum from an iHeartRadio error code.
	 * @param errorCode - iHeartRadio error code
	 */
	public void setErrorEnum(int errorCode) {
        mIHeartRadioErrorEnum = IHeartRadioError.fromValue(errorCode);
	}

	/**
	 * Sets the error enum.
	 * @param iHeartRadioErrorEnum - iHeartRadio error enum
	 */
	protected void setErrorEnum(IHeartRadioError iHeartRadioErrorEnum) {
		// Only this package or subclasses can set the enum directly; others must pass a code.
		mIHeartRadioErrorEnum = iHeartRadioErrorEnum;
	}
}
