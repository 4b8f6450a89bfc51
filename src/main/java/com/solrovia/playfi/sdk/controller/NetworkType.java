package com.solrovia.playfi.sdk.controller;

/**
 * Enum that represents the different types of network that may be associated to a group of players.
 */
@Deprecated
public enum NetworkType {

    /**
     * The type of Network equals to the type of Wired, i.e. Ethernet
     *
     */
    WIRED,

    /**
     * The type of Network equals to the type of 2.4G Wireless.
     *
     */
    WIRELESS_2_4_G,

    /**
     * The type of Network equals to the type of 5G Wireless.
     *
     */
    WIRELESS_5_G,

    /**
     * The type of Network equals to other type of Network.
     *
     */
    OTHER_NETWORK_TYPE;

    /**
     * The name to assigned to the type of Network.
     *
     */
    private String name;

    /**
     * Enum constants are shared, so a name set here is seen by every user of the constant for the
     * life of the process. It stays null until set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the name of the network type.
     *
     * @return A string with the name of the type of network
     */
    public String getName() {
        return name;
    }
}
