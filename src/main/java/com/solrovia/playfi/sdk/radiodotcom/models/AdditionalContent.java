package com.solrovia.playfi.sdk.radiodotcom.models;

import java.io.Serializable;

/**
 * Extra content attached to {@link CurrentEventData}; the app reads none of it.
 */
public class AdditionalContent implements Serializable {

    public AdditionalContent() {
    }
}
