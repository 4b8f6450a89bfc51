package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * A server error as Qobuz reports it: its code (the HTTP status) and message.
 */
public class Error implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int mCode;
    private String mMessage;

    public int getCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public void setCode(final int code)
    {
        this.mCode = code;
    }

    public void setMessage(final String message)
    {
        this.mMessage = message;
    }
}
