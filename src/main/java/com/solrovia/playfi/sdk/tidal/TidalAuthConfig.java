package com.solrovia.playfi.sdk.tidal;

import com.solrovia.playfi.sdk.controller.Brand;

/**
 * The client credentials the app identifies itself with to TIDAL. No credentials ship with this
 * code: every brand gets the placeholders, which stay as written.
 */
final class TidalAuthConfig {

    private TidalAuthConfig() {
    }

    static AuthCredentials forDevice(Brand brand) {
        AuthCredentials credentials = new AuthCredentials();
        credentials.setClientId("YOUR_TIDAL_CLIENT_ID");
        credentials.setClientSecret("YOUR_TIDAL_CLIENT_SECRET");
        return credentials;
    }
}
