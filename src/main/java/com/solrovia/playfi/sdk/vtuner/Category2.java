package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * The Previous item heading a vTuner list: the URLs of the list above it.
 */
public class Category2 implements Serializable {

    private String urlPrevious;
    private String urlPreviousBackup;

    public String getUrlPrevious() {
        return urlPrevious;
    }

    public void setUrlPrevious(String urlPrevious) {
        this.urlPrevious = urlPrevious;
    }

    public String getUrlPreviousBackup() {
        return urlPreviousBackup;
    }

    public void setUrlPreviousBackup(String urlPreviousBackup) {
        this.urlPreviousBackup = urlPreviousBackup;
    }
}
