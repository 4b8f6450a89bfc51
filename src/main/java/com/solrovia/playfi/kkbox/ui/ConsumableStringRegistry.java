package com.solrovia.playfi.kkbox.ui;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Registry of strings, each of which can be consumed at most once.
 */
public class ConsumableStringRegistry {

    /**
     * holder for the singleton instance.
     */
    private static class InstanceHolder {

        /**
         * Created once, on first access, during class initialization of InstanceHolder, so no
         * explicit synchronization is needed.
         */
        private static final ConsumableStringRegistry instance = new ConsumableStringRegistry();
    }

    /**
     * Lazily created singleton instance of the registry.
     */
    public static ConsumableStringRegistry getInstance () {

        return (InstanceHolder.instance);
    }

    /**
     * Constructor for the ConsumableStringRegistry
     */
    private ConsumableStringRegistry () {

    }

    /**
     * Registered string entries.
     */
    private ArrayList<String> entries;

    /**
     * Consumes a registered string entry, removing it from the registry.
     *
     * @param entry the string to consume.
     * @return true if the entry was registered and has now been removed.
     */
    public boolean consume (String entry) {

        // A null list, or a null or empty entry, counts as not registered.
        if (entries == null || TextUtils.isEmpty(entry)) {
            return false;
        }

        boolean entryFound = entries.contains(entry);
        if (entryFound) {
            // remove(Object) drops only the first match, so a string added twice can be consumed
            // twice.
            entries.remove(entry);
        }

        return entryFound;
    }
}
