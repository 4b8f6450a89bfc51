/*
 * A profile page's guide id, title, subtitle and image, plus its pivots. The pivots link on to
 * further content.
 */
package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * A TuneIn profile (a station's or show's page): its header and links.
 */
public class ProfileDataSet implements Serializable {

    private String guideId;
    private String title;
    private String subtitle;
    private String image;
    /**
     * Null when the profile has no links.
     */
    private Pivots pivots;

    public String getGuideId() {
        return guideId;
    }

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Pivots getPivots() {
        return pivots;
    }

    public void setPivots(Pivots pivots) {
        this.pivots = pivots;
    }
}
