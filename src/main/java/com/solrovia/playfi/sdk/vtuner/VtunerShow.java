/*
 * Serializable holder for a show: id, name, description, bookmark, logo, and start and end
 * strings, filled through setters and null until set. Three alias getters map it onto artist,
 * album and track slots.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * The show a station is airing now, from the vTuner Show item of the schedule answer.
 */
public class VtunerShow implements Serializable {

    private String showId;
    private String showName;
    private String showDesc;
    private String bookmark;
    private String logo;
    /**
     * showStart and showEnd are kept as plain strings; nothing here parses or checks them.
     */
    private String showStart;
    private String showEnd;

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowDesc() {
        return showDesc;
    }

    public void setShowDesc(String showDesc) {
        this.showDesc = showDesc;
    }

    public String getBookmark() {
        return bookmark;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getShowStart() {
        return showStart;
    }

    public void setShowStart(String showStart) {
        this.showStart = showStart;
    }

    public String getShowEnd() {
        return showEnd;
    }

    public void setShowEnd(String showEnd) {
        this.showEnd = showEnd;
    }

    /**
     * getArtist returns showName, getAlbum returns showStart and getTrack returns showEnd. The
     * start and end strings therefore appear wherever album and track names are read.
     */
    public String getArtist() {
        return showName;
    }

    public String getAlbum() {
        return showStart;
    }

    public String getTrack() {
        return showEnd;
    }
}
