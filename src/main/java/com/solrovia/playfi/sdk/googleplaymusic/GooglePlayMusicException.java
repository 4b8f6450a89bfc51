package com.solrovia.playfi.sdk.googleplaymusic;

/**
 * Error channel of the native calls: created empty, filled by native code through setErrorEnum.
 * Unchecked, since the service passes it on through methods that declare nothing.
 */
public class GooglePlayMusicException extends RuntimeException {

    private GooglePlayErrorCode errorEnum;

    public GooglePlayMusicException() {
        super();
    }

    public GooglePlayErrorCode getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(GooglePlayErrorCode errorEnum) {
        this.errorEnum = errorEnum;
    }

    @Override
    public String getMessage() {
        return errorEnum != null ? errorEnum.name() : super.getMessage();
    }
}
