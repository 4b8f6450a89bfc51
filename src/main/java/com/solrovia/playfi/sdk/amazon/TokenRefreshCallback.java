package com.solrovia.playfi.sdk.amazon;

/**
 * Implemented by TokenRefreshListener, which forwards each refresh to AmazonMusicManager.
 */
interface TokenRefreshCallback {

    /**
     * Method to get called when library needs to refresh an access token
     */
    void onAccessTokenRefresh();
}
