package com.solrovia.playfi.sdk.qobuz.models;

import com.solrovia.playfi.sdk.qobuz.QobuzError;

/**
 * Carries a failed Qobuz call. The native side fills in the error enum, and for a server error also the Error with its code; QobuzApi throws it once the enum is set.
 */
public class QobuzException extends Exception
{
    private static final long serialVersionUID = 1L;

    private QobuzError mErrorEnum;
    private Error mError;

    public QobuzError getErrorEnum()
    {
        return mErrorEnum;
    }

    public Error getError()
    {
        return mError;
    }

    public void setErrorEnum(final QobuzError errorEnum)
    {
        this.mErrorEnum = errorEnum;
    }

    public void setError(final Error error)
    {
        this.mError = error;
    }

    public QobuzException()
    {
    }

    public QobuzException(final QobuzError errorEnum)
    {
        this.mErrorEnum = errorEnum;
    }
}
