/*
 * Serializable holder for one station, filled through setters, with fields null (or false for the
 * flag) until set. It keeps an id, a name, two stream URLs, two logos, descriptive strings, two
 * social fields and one flag. The second half is alias getters that return the same fields under
 * other names, and several fields sit behind three or four names each. Changing one value through
 * a setter therefore changes every alias of it. stationBandwidth, stationMime, relia, band, the
 * two social fields and simF have no alias and are read only through their own getters.
 */
package com.solrovia.playfi.sdk.vtuner;

import java.io.Serializable;

/**
 * A radio station as the vTuner Station item describes it.
 */
public class VtunerStation implements Serializable {

    private String stationId;
    private String stationName;
    private String stationUrl;
    /**
     * The second stream address. getPreferredStreamUrl returns this one, not stationUrl, and it
     * can be null while stationUrl is set.
     */
    private String stationUrlDash;
    private String stationDesc;
    private String logo;
    private String logoPl;
    private String stationFormat;
    private String stationLocation;
    private String stationBandwidth;
    private String stationMime;
    private String relia;
    private String bookmark;
    private String freq;
    private String band;
    private String socialFb;
    private String socialTw;
    /**
     * The only primitive field, so it is false rather than null until setSimF runs.
     */
    private boolean simF;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationUrl() {
        return stationUrl;
    }

    public void setStationUrl(String stationUrl) {
        this.stationUrl = stationUrl;
    }

    public String getStationUrlDash() {
        return stationUrlDash;
    }

    public void setStationUrlDash(String stationUrlDash) {
        this.stationUrlDash = stationUrlDash;
    }

    public String getStationDesc() {
        return stationDesc;
    }

    public void setStationDesc(String stationDesc) {
        this.stationDesc = stationDesc;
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

    public String getStationFormat() {
        return stationFormat;
    }

    public void setStationFormat(String stationFormat) {
        this.stationFormat = stationFormat;
    }

    public String getStationLocation() {
        return stationLocation;
    }

    public void setStationLocation(String stationLocation) {
        this.stationLocation = stationLocation;
    }

    public String getStationBandwidth() {
        return stationBandwidth;
    }

    public void setStationBandwidth(String stationBandwidth) {
        this.stationBandwidth = stationBandwidth;
    }

    public String getStationMime() {
        return stationMime;
    }

    public void setStationMime(String stationMime) {
        this.stationMime = stationMime;
    }

    public String getRelia() {
        return relia;
    }

    public void setRelia(String relia) {
        this.relia = relia;
    }

    public String getBookmark() {
        return bookmark;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getSocialFb() {
        return socialFb;
    }

    public void setSocialFb(String socialFb) {
        this.socialFb = socialFb;
    }

    public String getSocialTw() {
        return socialTw;
    }

    public void setSocialTw(String socialTw) {
        this.socialTw = socialTw;
    }

    public boolean isSimF() {
        return simF;
    }

    public void setSimF(boolean simF) {
        this.simF = simF;
    }

    public String getId() {
        return stationId;
    }

    public String getBookmarkUrl() {
        return bookmark;
    }

    /**
     * getName and getTitle both return stationName.
     */
    public String getName() {
        return stationName;
    }

    /**
     * getStreamUrl returns stationUrl, while getPreferredStreamUrl below returns stationUrlDash.
     */
    public String getStreamUrl() {
        return stationUrl;
    }

    public String getPreferredStreamUrl() {
        return stationUrlDash;
    }

    public String getLogoUrl() {
        return logo;
    }

    /**
     * getLargeLogoUrl returns logoPl, while getLogoUrl and getImageUrl both return logo.
     */
    public String getLargeLogoUrl() {
        return logoPl;
    }

    /**
     * getDescription, getSubtitle, getPrimaryText and getArtistName all return stationDesc.
     */
    public String getDescription() {
        return stationDesc;
    }

    /**
     * getGenre, getSecondaryText and getAlbumName all return stationFormat.
     */
    public String getGenre() {
        return stationFormat;
    }

    /**
     * getFrequency and getNamePrefix both return freq, so the prefix is null whenever no frequency
     * was set.
     */
    public String getFrequency() {
        return freq;
    }

    public String getNamePrefix() {
        return freq;
    }

    public String getTitle() {
        return stationName;
    }

    public String getImageUrl() {
        return logo;
    }

    /**
     * getLabel returns stationLocation and is the only alias for that field.
     */
    public String getLabel() {
        return stationLocation;
    }

    public String getSubtitle() {
        return stationDesc;
    }

    public String getPrimaryText() {
        return stationDesc;
    }

    public String getSecondaryText() {
        return stationFormat;
    }

    public String getArtistName() {
        return stationDesc;
    }

    public String getAlbumName() {
        return stationFormat;
    }
}
