/*
 * Stand-in for Login with Amazon's AuthCancellation (the SDK is not served by any registry).
 */
package com.amazon.identity.auth.device.api.authorization;

public final class AuthCancellation {

    public enum Cause {
        FAILED_AUTHENTICATION,
        USER_CANCELLED
    }

    private final Cause cause;
    private final String description;

    public AuthCancellation(Cause cause, String description) {
        this.cause = cause;
        this.description = description;
    }

    public Cause getCause() {
        return cause;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "AuthCancellation " + cause + ": " + description;
    }
}
