package com.solrovia.playfi.sdk.dropbox;

/**
 * Error holder handed to each native call; the native side reports a failure through
 * setErrorEnum(int), the DropboxErrorCode ordinal, and the wrapper then throws it.
 */
public class DropboxException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private DropboxErrorCode mDropboxErrorCode;

    public DropboxErrorCode getErrorEnum() {
        return mDropboxErrorCode;
    }

    public void setErrorEnum(DropboxErrorCode dropboxErrorCode) {
        mDropboxErrorCode = dropboxErrorCode;
    }

    public void setErrorEnum(int code) {
        mDropboxErrorCode = code >= 0 && code < DropboxErrorCode.values().length ? DropboxErrorCode.values()[code] : DropboxErrorCode.PLAYFI_DROPBOX_RESPONSE_ERROR;
    }
}
