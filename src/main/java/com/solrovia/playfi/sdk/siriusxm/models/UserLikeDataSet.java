/*
 * Holds the messages and like arrays exactly as set: each getter returns the stored array itself,
 * so changes to its elements show in this object, and both arrays are null until set.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The user's liked shows and episodes, with the server's messages.
 */
public class UserLikeDataSet implements Serializable {
    private Message[] mMessages;
    private UserLikeData[] mUserLikeData;

    public UserLikeDataSet() {
    }

    public Message[] getMessages() {
        return mMessages;
    }

    public UserLikeData[] getUserLikeData() {
        return mUserLikeData;
    }

    public void setMessages(Message[] messages) {
        this.mMessages = messages;
    }

    public void setUserLikeData(UserLikeData[] userLikeData) {
        this.mUserLikeData = userLikeData;
    }
}
