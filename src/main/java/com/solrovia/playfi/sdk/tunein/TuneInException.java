package com.solrovia.playfi.sdk.tunein;

/**
 * Wraps errors resulting from TuneIn requests. The native side reports an error through
 * setErrorEnum(int); the wrapper throws afterwards.
 */
public class TuneInException extends Exception {

    private TuneInErrorCode tuneInErrorEnum;

    public TuneInException() {
    }

    public TuneInException(TuneInErrorCode error) {
        tuneInErrorEnum = error;
    }

    public TuneInErrorCode getTuneInErrorEnum() {
        return tuneInErrorEnum;
    }

    public void setTuneInErrorEnum(TuneInErrorCode errorEnum) {
        this.tuneInErrorEnum = errorEnum;
    }

    /**
     * Sets the error from the numeric code, as TuneInErrorCode.fromCode maps it.
     */
    public void setErrorEnum(int code) {
        this.tuneInErrorEnum = TuneInErrorCode.fromCode(code);
    }

    @Override
    public String toString() {
        return "TuneInException{" +
                "tuneInErrorEnum=" + tuneInErrorEnum +
                '}';
    }
}
