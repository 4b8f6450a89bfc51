/*
 * Groups markers under one layer name. The layer string here and each Marker's own layer type are
 * separate fields, and nothing keeps them in agreement.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The markers of one layer ("cut", "episode", ...).
 */
public class MarkerDataSet implements Serializable {
    private String mLayer;
    private Marker[] mMarkers;

    public MarkerDataSet() {
    }

    public String getLayer() {
        return mLayer;
    }

    public Marker[] getMarkers() {
        return mMarkers;
    }

    public void setLayer(String layer) {
        this.mLayer = layer;
    }

    public void setMarkers(Marker[] markers) {
        this.mMarkers = markers;
    }
}
