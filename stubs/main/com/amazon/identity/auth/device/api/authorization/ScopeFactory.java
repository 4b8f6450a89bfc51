/*
 * Stand-in for Login with Amazon's ScopeFactory (the SDK is not served by any registry).
 */
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

public final class ScopeFactory {

    private ScopeFactory() {
    }

    public static Scope scopeNamed(final String name) {
        return scopeNamed(name, null);
    }

    public static Scope scopeNamed(final String name, final JSONObject scopeData) {
        return new Scope() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public JSONObject getScopeData() {
                return scopeData;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
