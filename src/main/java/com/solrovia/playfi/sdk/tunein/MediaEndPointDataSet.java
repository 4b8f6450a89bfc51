package com.solrovia.playfi.sdk.tunein;

import java.io.Serializable;

/**
 * The media end points of a TuneIn entry.
 */
public class MediaEndPointDataSet implements Serializable {

    private MediaEndPoint[] mediaEndPoints;

    public MediaEndPoint[] getMediaEndPoints() {
        return mediaEndPoints;
    }

    public void setMediaEndPoints(MediaEndPoint[] mediaEndPoints) {
        this.mediaEndPoints = mediaEndPoints;
    }
}
