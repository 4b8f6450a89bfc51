/*
 * Holds what a sign-in returns: an array of server messages, the data cookie kept for resuming,
 * the session id and the user name. ResumeDataSet has the same message and cookie fields, so a
 * renewed cookie is read the same way after a resume. All fields start null.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The result of a sign-in: the session, the user name, the cookie for later resumes, and the
 * server's messages.
 */
public class LoginDataSet implements Serializable {
    private Message[] mMessages;
    private String mSXMDataCookie;
    private String mSessionId;
    private String mUserName;

    public LoginDataSet() {
    }

    public Message[] getMessages() {
        return mMessages;
    }

    public String getSXMDataCookie() {
        return mSXMDataCookie;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setMessages(Message[] messages) {
        this.mMessages = messages;
    }

    public void setSXMDataCookie(String sXMDataCookie) {
        this.mSXMDataCookie = sXMDataCookie;
    }

    public void setSessionId(String sessionId) {
        this.mSessionId = sessionId;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }
}
