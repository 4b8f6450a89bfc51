package com.solrovia.playfi.sdk.controller;

import java.io.Serializable;

/**
 * Class to handle a speaker zone string and its properties.
 */
public class ZoneEntry implements Serializable {
    private final String name;
    private final boolean enabled;
    private final boolean selected;

    /**
     * Constructor.
     *
     * @param name The string to be assigned to ZoneEntry.name.
     * @param enabled "1" if the zone is enabled.
     * @param selected "1" if the zone is selected.
     */
    ZoneEntry(String name, String enabled, String selected) {
        this.name = name;
        this.enabled = enabled.equalsIgnoreCase("1");
        this.selected = selected.equalsIgnoreCase("1");
    }

    /**
     * Gets the speaker zone name.
     *
     * @return The speaker zone name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the speaker zone availability status.
     *
     * @return The speaker zone availability status.
     */
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "Name [" + name + "] Enabled [" + enabled + "] Selected [" + selected + "]";
    }
}
