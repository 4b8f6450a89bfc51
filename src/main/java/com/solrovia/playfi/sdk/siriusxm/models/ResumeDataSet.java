/*
 * Holds what a session resume returns: the server messages and the renewed data cookie. These
 * mirror the same two fields of LoginDataSet, without the session id or user name, and both start
 * null.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The result of a resume: the renewed cookie and the server's messages.
 */
public class ResumeDataSet implements Serializable {
    private Message[] mMessages;
    private String mSXMDataCookie;

    public ResumeDataSet() {
    }

    public Message[] getMessages() {
        return mMessages;
    }

    public String getSXMDataCookie() {
        return mSXMDataCookie;
    }

    public void setMessages(Message[] messages) {
        this.mMessages = messages;
    }

    public void setSXMDataCookie(String sXMDataCookie) {
        this.mSXMDataCookie = sXMDataCookie;
    }
}
