/*
 * Stand-in for Login with Amazon's Scope (the SDK is not served by any registry).
 */
package com.amazon.identity.auth.device.api.authorization;

import org.json.JSONObject;

public interface Scope {

    String getName();

    JSONObject getScopeData();
}
