/*
 * Holds the signed-in user's account fields, credential and device as one serializable bean, which
 * UserLogin and UserPlaylists carry. All values start as 0 or null and change only through
 * setters, which store references as given.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The signed-in user.
 */
public class UserDetails implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Numeric, unlike the String ids of Owner and Label, so compare it as a long.
     */
    private long mID;
    private String mLogin;
    private String mEmail;
    private String mDisplayName;
    /**
     * Stored as given; nothing here checks its format or case.
     */
    private String mCountryCode;
    /**
     * Null until setCredential runs, so callers check it before reading the streaming flags.
     */
    private Credential mCredential;
    private Device mDevice;

    public long getID()
    {
        return mID;
    }

    public String getLogin()
    {
        return mLogin;
    }

    public String getEmail()
    {
        return mEmail;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public String getCountryCode()
    {
        return mCountryCode;
    }

    public Credential getCredential()
    {
        return mCredential;
    }

    public Device getDevice()
    {
        return mDevice;
    }

    public void setID(final long id)
    {
        this.mID = id;
    }

    public void setLogin(final String login)
    {
        this.mLogin = login;
    }

    public void setEmail(final String email)
    {
        this.mEmail = email;
    }

    public void setDisplayName(final String displayName)
    {
        this.mDisplayName = displayName;
    }

    public void setCountryCode(final String countryCode)
    {
        this.mCountryCode = countryCode;
    }

    public void setCredential(final Credential credential)
    {
        this.mCredential = credential;
    }

    public void setDevice(final Device device)
    {
        this.mDevice = device;
    }
}
