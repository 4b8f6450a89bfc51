/*
 * Serializable holder for one podcast episode, filled through setters, with every field null until
 * set. Alias getters at the end expose some fields under other names, and one value can appear
 * under several of them. showFormat, lang, country and showMime have only their plain getters.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * One episode of a podcast, from the vTuner ShowEpisode item.
 */
public class VtunerEpisode implements Serializable {

    private String showEpisodeId;
    private String showEpisodeName;
    private String showEpisodeUrl;
    /**
     * The second episode address, stored apart from showEpisodeUrl and returned by
     * getAlternateUrl.
     */
    private String showEpisodeUrlDash;
    private String bookmarkShow;
    /**
     * showEpisodeDesc and showDesc are separate fields. getDescription and getDetails return the
     * first, and getSubtitle returns the second.
     */
    private String showEpisodeDesc;
    private String showDesc;
    private String showFormat;
    private String lang;
    private String country;
    private String showMime;

    public String getShowEpisodeId() {
        return showEpisodeId;
    }

    public void setShowEpisodeId(String showEpisodeId) {
        this.showEpisodeId = showEpisodeId;
    }

    public String getShowEpisodeName() {
        return showEpisodeName;
    }

    public void setShowEpisodeName(String showEpisodeName) {
        this.showEpisodeName = showEpisodeName;
    }

    public String getShowEpisodeUrl() {
        return showEpisodeUrl;
    }

    public void setShowEpisodeUrl(String showEpisodeUrl) {
        this.showEpisodeUrl = showEpisodeUrl;
    }

    public String getShowEpisodeUrlDash() {
        return showEpisodeUrlDash;
    }

    public void setShowEpisodeUrlDash(String showEpisodeUrlDash) {
        this.showEpisodeUrlDash = showEpisodeUrlDash;
    }

    public String getBookmarkShow() {
        return bookmarkShow;
    }

    public void setBookmarkShow(String bookmarkShow) {
        this.bookmarkShow = bookmarkShow;
    }

    public String getShowEpisodeDesc() {
        return showEpisodeDesc;
    }

    public void setShowEpisodeDesc(String showEpisodeDesc) {
        this.showEpisodeDesc = showEpisodeDesc;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public String getShowFormat() {
        return showFormat;
    }

    public void setShowFormat(String showFormat) {
        this.showFormat = showFormat;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getShowMime() {
        return showMime;
    }

    public void setShowMime(String showMime) {
        this.showMime = showMime;
    }

    public String getId() {
        return showEpisodeId;
    }

    public String getBookmarkUrl() {
        return bookmarkShow;
    }

    /**
     * getName and getTitle return the same showEpisodeName.
     */
    public String getName() {
        return showEpisodeName;
    }

    public String getUrl() {
        return showEpisodeUrl;
    }

    /**
     * Returns showEpisodeUrlDash, not showEpisodeUrl, so it is null until setShowEpisodeUrlDash
     * runs, even when getUrl has a value.
     */
    public String getAlternateUrl() {
        return showEpisodeUrlDash;
    }

    public String getTitle() {
        return showEpisodeName;
    }

    public String getDescription() {
        return showEpisodeDesc;
    }

    /**
     * Returns showDesc, not showEpisodeDesc, so it can differ from getDescription.
     */
    public String getSubtitle() {
        return showDesc;
    }

    public String getDetails() {
        return showEpisodeDesc;
    }
}
