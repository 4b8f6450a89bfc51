/*
 * Stand-in for Login with Amazon's ProfileScope (the SDK is not served by any registry).
 */
package com.amazon.identity.auth.device.api.authorization;

public final class ProfileScope {

    private ProfileScope() {
    }

    public static Scope profile() {
        return ScopeFactory.scopeNamed("profile");
    }
}
