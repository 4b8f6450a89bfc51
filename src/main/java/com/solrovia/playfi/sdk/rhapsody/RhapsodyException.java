package com.solrovia.playfi.sdk.rhapsody;

/**
 * A failed Napster request: its {@link RhapsodyErrorCode} and, when the server sent one, its
 * {@link Error}. The native layer sets the code on the instance it is given; the wrapper throws
 * it afterwards.
 */
public class RhapsodyException extends RuntimeException {

    private static final long serialVersionUID = -3320717409437823467L;

    private RhapsodyErrorCode mErrorEnum;
    private Error mError;

    public RhapsodyErrorCode getErrorEnum() {
        return mErrorEnum;
    }

    public Error getError() {
        return mError;
    }

    public void setErrorEnum(RhapsodyErrorCode errorEnum) {
        this.mErrorEnum = errorEnum;
    }

    /**
     * Sets the error from the native code, the ordinal of the {@link RhapsodyErrorCode}.
     */
    public void setErrorEnum(int errorCode) {
        this.mErrorEnum = RhapsodyErrorCode.values()[errorCode];
    }

    public void setError(Error error) {
        this.mError = error;
    }
}
