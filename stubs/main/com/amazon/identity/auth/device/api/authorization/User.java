/*
 * Stand-in for Login with Amazon's User (the SDK is not served by any registry).
 */
package com.amazon.identity.auth.device.api.authorization;

public final class User {

    private final String userId;
    private final String userName;
    private final String userEmail;
    private final String userPostalCode;

    User(String userId, String userName, String userEmail, String userPostalCode) {
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
        this.userPostalCode = userPostalCode;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPostalCode() {
        return userPostalCode;
    }
}
