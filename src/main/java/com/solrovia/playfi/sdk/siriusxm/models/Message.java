package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * A server message: a code (100 is success) and its text.
 */
public class Message implements Serializable {
    private int mCode;
    private String mMessage;

    public Message() {
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setCode(int code) {
        this.mCode = code;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
