/*
 * Serializable holder for one podcast, with every field null until its setter runs. It keeps an
 * id, a name, a primary and a backup URL, a bookmark, two logos and a description. Alias getters
 * at the end return the same fields under other names, so one setter call changes what several
 * getters return.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * A podcast (show on demand) as the vTuner ShowOnDemand item describes it.
 */
public class Podcast2 implements Serializable {

    private String showOnDemandId;
    private String showOnDemandName;
    private String showOnDemandUrl;
    private String showOnDemandUrlBackup;
    private String bookmarkShow;
    private String logo;
    private String logoPl;
    /**
     * description is the only field with no alias getter; getDescription is its sole reader.
     */
    private String description;

    public String getShowOnDemandId() {
        return showOnDemandId;
    }

    public void setShowOnDemandId(String showOnDemandId) {
        this.showOnDemandId = showOnDemandId;
    }

    public String getShowOnDemandName() {
        return showOnDemandName;
    }

    public void setShowOnDemandName(String showOnDemandName) {
        this.showOnDemandName = showOnDemandName;
    }

    public String getShowOnDemandUrl() {
        return showOnDemandUrl;
    }

    public void setShowOnDemandUrl(String showOnDemandUrl) {
        this.showOnDemandUrl = showOnDemandUrl;
    }

    public String getShowOnDemandUrlBackup() {
        return showOnDemandUrlBackup;
    }

    public void setShowOnDemandUrlBackup(String showOnDemandUrlBackup) {
        this.showOnDemandUrlBackup = showOnDemandUrlBackup;
    }

    public String getBookmarkShow() {
        return bookmarkShow;
    }

    public void setBookmarkShow(String bookmarkShow) {
        this.bookmarkShow = bookmarkShow;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogoPl() {
        return logoPl;
    }

    public void setLogoPl(String logoPl) {
        this.logoPl = logoPl;
    }

    public String getId() {
        return showOnDemandId;
    }

    /**
     * getBookmarkUrl returns bookmarkShow, the same value as getBookmarkShow.
     */
    public String getBookmarkUrl() {
        return bookmarkShow;
    }

    /**
     * getName and getTitle both return showOnDemandName, so they never differ.
     */
    public String getName() {
        return showOnDemandName;
    }

    public String getUrl() {
        return showOnDemandUrl;
    }

    public String getBackupUrl() {
        return showOnDemandUrlBackup;
    }

    /**
     * getImageUrl and getArtUrl both return logo, while getPlaylistLogo returns the separate
     * logoPl field.
     */
    public String getImageUrl() {
        return logo;
    }

    public String getPlaylistLogo() {
        return logoPl;
    }

    public String getTitle() {
        return showOnDemandName;
    }

    public String getArtUrl() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
