/*
 * Wraps a QqMusicErrorCode in a checked exception so each failed request carries one code to its
 * caller.
 */
package com.solrovia.playfi.qqmusic;

/**
 * A failed QQ Music request, with its QqMusicErrorCode.
 */
public class QqMusicException extends Exception {
    private static final long serialVersionUID = 1L;
    private final QqMusicErrorCode errorCode;

    public QqMusicException(QqMusicErrorCode errorCode) {
        // The message is the constant's name, or the text "null" when no code is given.
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public QqMusicErrorCode getErrorCode() {
        return errorCode;
    }
}
