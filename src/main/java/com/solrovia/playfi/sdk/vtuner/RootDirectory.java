/*
 * Serializable holder for search settings: a primary and a backup search URL, plus four strings
 * for the search box, its caption and its go and cancel buttons. It has only getters and setters,
 * every field is null until set, and no method picks between the two URLs.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * The Search item of the vTuner root: the search URLs and the captions of the search box.
 */
public class RootDirectory implements Serializable {

    /**
     * The two URLs are independent, and setting one never fills the other.
     */
    private String searchUrl;
    private String searchUrlBackup;
    /**
     * This field and the three display texts after it are stored as given, with no defaults.
     */
    private String searchTextbox;
    private String searchCaption;
    private String searchButtonGo;
    private String searchButtonCancel;

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getSearchUrlBackup() {
        return searchUrlBackup;
    }

    public void setSearchUrlBackup(String searchUrlBackup) {
        this.searchUrlBackup = searchUrlBackup;
    }

    public String getSearchTextbox() {
        return searchTextbox;
    }

    public void setSearchTextbox(String searchTextbox) {
        this.searchTextbox = searchTextbox;
    }

    public String getSearchCaption() {
        return searchCaption;
    }

    public void setSearchCaption(String searchCaption) {
        this.searchCaption = searchCaption;
    }

    public String getSearchButtonGo() {
        return searchButtonGo;
    }

    public void setSearchButtonGo(String searchButtonGo) {
        this.searchButtonGo = searchButtonGo;
    }

    public String getSearchButtonCancel() {
        return searchButtonCancel;
    }

    public void setSearchButtonCancel(String searchButtonCancel) {
        this.searchButtonCancel = searchButtonCancel;
    }
}
