/*
 * Captures HashMap<String, String> as a Gson type, which Gson reads from this subclass's generic
 * superclass at runtime.
 */
package com.solrovia.playfi.pushnotification;

import java.util.HashMap;

class HashMapTypeToken extends com.google.gson.reflect.TypeToken<HashMap<String, String>> {
    final SnsEndpointManager registry;

    HashMapTypeToken(SnsEndpointManager manager) {
        registry = manager;
    }
}
