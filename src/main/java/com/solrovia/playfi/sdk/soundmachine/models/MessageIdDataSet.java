package com.solrovia.playfi.sdk.soundmachine.models;

import java.io.Serializable;

/**
 * The ids of the timed messages to play now.
 */
public class MessageIdDataSet implements Serializable {

    private static final long serialVersionUID = 1L;
    private String[] mMessageIds;

    public String[] getMessageIds(){ return mMessageIds; }

    public void setMessageIds(String[] messageIds) { mMessageIds = messageIds; }
}
