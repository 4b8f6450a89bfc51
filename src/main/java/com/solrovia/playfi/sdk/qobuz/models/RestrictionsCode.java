package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * One restriction Qobuz applied to a stream, e.g. "UserUncredentialed" or "FormatRestrictedByFormatAvailability".
 */
public class RestrictionsCode implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mCode;

    public String getCode()
    {
        return mCode;
    }

    public void setCode(final String code)
    {
        this.mCode = code;
    }
}
