/*
 * Stand-in for Login with Amazon's AuthorizeResult (the SDK is not served by any registry).
 */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthorizeResult {

    private final String accessToken;
    private final String authorizationCode;
    private final String clientId;
    private final String redirectURI;
    private final User user;

    AuthorizeResult(String accessToken, String authorizationCode, String clientId, String redirectURI, User user) {
        this.accessToken = accessToken;
        this.authorizationCode = authorizationCode;
        this.clientId = clientId;
        this.redirectURI = redirectURI;
        this.user = user;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectURI() {
        return redirectURI;
    }

    public User getUser() {
        return user;
    }
}
