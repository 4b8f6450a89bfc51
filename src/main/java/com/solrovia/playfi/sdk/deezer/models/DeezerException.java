package com.solrovia.playfi.sdk.deezer.models;

import com.solrovia.playfi.sdk.deezer.DeezerError;

/**
 * A failed Deezer request or sign-in: the error kind and, when the API answered one, its error.
 * The native calls set the kind through setErrorEnum(int) on the holder they are given.
 */
public class DeezerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private DeezerError errorEnum;
    private Error error;

    public DeezerException() {
    }

    public DeezerException(DeezerError errorEnum) {
        this.errorEnum = errorEnum;
    }

    public DeezerException(Exception cause) {
        super(cause);
        this.errorEnum = DeezerError.PLAYFI_DEEZER_EXCEPTION;
    }

    public DeezerError getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(int code) {
        errorEnum = DeezerError.fromCode(code);
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
