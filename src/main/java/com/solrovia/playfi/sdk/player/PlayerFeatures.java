package com.solrovia.playfi.sdk.player;

/**
 * Adds service traits to PlayerControl: login need, auth type, and cloud, search, radio and
 * account flags.
 */
public interface PlayerFeatures extends PlayerControl {

    enum AuthType { BASIC, O_AUTH, O_AUTH_2, NONE }

    boolean requiresLogin();

    /**
     * Returns the {@link com.solrovia.playfi.sdk.player.PlayerFeatures.AuthType Authentication Type} of the service.
     *
     * @return {@link com.solrovia.playfi.sdk.player.PlayerFeatures.AuthType Authentication Type} of the service
     */
    AuthType getAuthType();

    boolean isCloudService();

    boolean supportsSearch();

    boolean isRadio();

    boolean hasAccount();
}
