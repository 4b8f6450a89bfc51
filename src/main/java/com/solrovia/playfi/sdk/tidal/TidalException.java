/*
 * Checked exception that carries a TIDAL Error and a TidalErrorCode, both null until set through
 * setters; the int overload turns a raw code into an enum value through TidalErrorCode.fromCode.
 */
package com.solrovia.playfi.sdk.tidal;

/**
 * Exception carrying a TIDAL {@link Error} and its error code.
 */
public class TidalException extends Exception {

    private TidalErrorCode mTidalErrorEnum;

    private Error mError;

    public Error getError() {
        return this.mError;
    }

    public TidalErrorCode getErrorEnum() {
        return this.mTidalErrorEnum;
    }

    public void setError(Error error) {
        this.mError = error;
    }

    public void setErrorEnum(TidalErrorCode tidalError) {
        this.mTidalErrorEnum = tidalError;
    }

    public void setErrorEnum(int errorValue) {
        this.mTidalErrorEnum = TidalErrorCode.fromCode(errorValue);
    }
}
