package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * What a TuneIn station or show is playing: the header, the primary entry (the station or show) and the secondary one (the programme or episode), with their ids and the listening token.
 */
public class NowPlayingDataSet implements Serializable {

    private String headerTitle;
    private String headerSubtitle;
    private Child primary;
    private Child secondary;
    private String primaryId;
    private String secondaryId;
    private String token;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public String getHeaderSubtitle() {
        return headerSubtitle;
    }

    public void setHeaderSubtitle(String headerSubtitle) {
        this.headerSubtitle = headerSubtitle;
    }

    public Child getPrimary() {
        return primary;
    }

    public void setPrimary(Child primary) {
        this.primary = primary;
    }

    public Child getSecondary() {
        return secondary;
    }

    public void setSecondary(Child secondary) {
        this.secondary = secondary;
    }

    public String getPrimaryId() {
        return primaryId;
    }

    public void setPrimaryId(String primaryId) {
        this.primaryId = primaryId;
    }

    public String getSecondaryId() {
        return secondaryId;
    }

    public void setSecondaryId(String secondaryId) {
        this.secondaryId = secondaryId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
