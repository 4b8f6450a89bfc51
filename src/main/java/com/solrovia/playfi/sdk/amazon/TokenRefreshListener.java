package com.solrovia.playfi.sdk.amazon;

/**
 * Bridges TokenRefreshCallback to AmazonMusicManager.requestFreshToken, logging a debug line
 * before each request.
 */
class TokenRefreshListener implements TokenRefreshCallback {

    final AmazonMusicManager service;

    TokenRefreshListener(AmazonMusicManager service) {
        this.service = service;
    }

    /**
     * Method to get called when library needs to refresh an access token
     */
    @Override
    public void onAccessTokenRefresh() {
        // Lets refresh the access token.
        AmazonLogger.logDebug("sdk.amazon", "PlayFiAmazonSingleton - AMAZON : callback received for refresh access token..lets get to work!!");
        service.requestFreshToken();
    }
}
