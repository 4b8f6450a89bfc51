package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Images of a {@link Category}; the app reads none of them.
 */
public class ImageDataSet implements Serializable {

    public ImageDataSet() {
    }
}
