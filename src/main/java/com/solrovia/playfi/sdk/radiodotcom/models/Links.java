package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * Related addresses of an {@link Episode}; the app reads none of them.
 */
public class Links implements Serializable {

    public Links() {
    }
}
