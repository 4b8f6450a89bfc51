/*
 * Holds the token fields of one KKBox login plus an account type, filled through setters and read
 * back through getters. No field is checked or derived, so each stays null or zero until its
 * setter runs. The class is Serializable, so the serialVersionUID must stay fixed for stored
 * instances to load.
 */
package com.solrovia.playfi.sdk.kkbox.models;

import com.solrovia.playfi.sdk.kkbox.PlayfiAppCredentials;

import java.io.Serializable;

/**
 * Represents a KKBox login data set
 */
public class LoginDataSet implements Serializable {
	private static final long serialVersionUID = 7865468191315027004L;
	private String mAccessToken;
	/**
	 * Stored as given; no unit conversion or expiry time is computed here.
	 */
	private long mExpiresIn;
	private String mScope;
	private String mTokenType;
	private String mRefreshToken;
	private PlayfiAppCredentials.AccountType mAccountStatusEnum;
	
	public String getAccessToken() {
		return mAccessToken;
	}
	
	public PlayfiAppCredentials.AccountType getAccountStatusEnum() {
		return mAccountStatusEnum;
	}
	
	public long getExpiresIn() {
		return mExpiresIn;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public String getScope() {
		return mScope;
	}

	public String getTokenType() {
		return mTokenType;
	}
	
	public void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}
	
	/**
	 * Maps the int by ordinal: 0 picks the first AccountType constant and 1 the second. A negative
	 * or too-large status throws ArrayIndexOutOfBoundsException, and reordering AccountType
	 * changes what each stored number means.
	 */
	public void setAccountStatus(int status) {
		this.mAccountStatusEnum = PlayfiAppCredentials.AccountType.values()[status];
	}
	
	public void setExpiresIn(long expiresIn) {
		this.mExpiresIn = expiresIn;
	}
	
	public void setRefreshToken(String refreshToken) {
		this.mRefreshToken = refreshToken;
	}
	
	public void setScope(String scope) {
		this.mScope = scope;
	}
	
	public void setTokenType(String tokenType) {
		this.mTokenType = tokenType;
	}
	
	@Override
    /**
     * @return String representation of the login data set
     */
	public String toString() {
		// Prints every field, with the string fields wrapped in single quotes.
		return "LoginDataSet{" +
				"mAccessToken='" + mAccessToken + '\'' +
				", mExpiresIn=" + mExpiresIn +
				", mScope='" + mScope + '\'' +
				", mTokenType='" + mTokenType + '\'' +
				", mRefreshToken='" + mRefreshToken + '\'' +
				", mAccountStatusEnum=" + mAccountStatusEnum +
				'}';
	}
}
