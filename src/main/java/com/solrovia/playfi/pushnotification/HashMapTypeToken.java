package com.solrovia.playfi.pushnotification;

import java.util.HashMap;

/**
 * Carries HashMap<String, String> as its superclass type argument and adds no methods.
 */
class HashMapTypeToken extends c.f.d.b.a_2<HashMap<String, String>> {
    final SnsEndpointManager registry;

    HashMapTypeToken(SnsEndpointManager manager) {
        registry = manager;
    }
}
