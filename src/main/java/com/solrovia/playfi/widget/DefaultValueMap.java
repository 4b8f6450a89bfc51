/*
 * A HashMap whose get returns a fixed default instead of null, both for absent keys and for keys
 * mapped to null.
 */
package com.solrovia.playfi.widget;

import java.util.HashMap;

public final class DefaultValueMap<K, V> extends HashMap<K, V> {

    private final V defaultValue;

    public DefaultValueMap(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public V get(Object k) {
        V v = super.get(k);
        if (v == null) {
            v = this.defaultValue;
        }
        return v;
    }

}
