/*
 * Extends RhapsodyItem, so it keeps the inherited id and name and adds an artists string, a type
 * string and a RhapsodyImage holding three image sizes.
 */
package com.solrovia.playfi.sdk.rhapsody;

/**
 * A Napster radio station: its artists (as text), type and images.
 */
public class RhapsodyStation extends RhapsodyItem {

    private static final long serialVersionUID = 1929739758632056090L;

    /**
     * The artists are held as one string rather than as an array of RhapsodyArtist.
     */
    private String mArtists;
    private String mType;
    private RhapsodyImage mImages;

    public String getArtists() {
        return mArtists;
    }

    public String getType() {
        return mType;
    }

    public RhapsodyImage getImages() {
        return mImages;
    }

    public void setArtists(String artists) {
        this.mArtists = artists;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setImages(RhapsodyImage images) {
        this.mImages = images;
    }
}
