/*
 * Pairs the signed-in user's details with the auth token from a sign-in. Both start null and are
 * set separately, so either one may be missing.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The answer to a sign-in: the user and the session token.
 */
public class UserLogin implements Serializable
{
    private static final long serialVersionUID = 1L;

    private UserDetails mUserDetails;
    /**
     * Kept as an opaque string; this class neither checks it nor expires it.
     */
    private String mUserAuthToken;

    public UserDetails getUserDetails()
    {
        return mUserDetails;
    }

    public String getUserAuthToken()
    {
        return mUserAuthToken;
    }

    public void setUserDetails(final UserDetails userDetails)
    {
        this.mUserDetails = userDetails;
    }

    public void setUserAuthToken(final String userAuthToken)
    {
        this.mUserAuthToken = userAuthToken;
    }
}
