package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * Session information returned when the SDK is initialized.
 */
public class UserData implements Serializable {

    public UserData() {
    }
}
