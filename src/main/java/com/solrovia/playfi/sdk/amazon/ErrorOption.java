package com.solrovia.playfi.sdk.amazon;

import java.io.Serializable;

/**
 * One action offered with a server error: its button label and the path reported when chosen.
 */
public class ErrorOption implements Serializable {

    private static final long serialVersionUID = 1L;
    private String mLabel;
    private String mUri;
    private boolean mResume;

    public String getLabel() {
        return mLabel;
    }

    public String getUri() {
        return mUri;
    }

    public boolean getResume() {
        return mResume;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setUri(String uri) {
        mUri = uri;
    }
}
