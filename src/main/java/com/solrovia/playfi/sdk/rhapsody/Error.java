package com.solrovia.playfi.sdk.rhapsody;

import java.io.Serializable;

/**
 * An error message the Napster server sent with a failed request.
 */
public class Error implements Serializable {

    private static final long serialVersionUID = 6417878845742336476L;

    private String mMessage;

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
