/*
 * A plain serializable bean of two strings, each stored by its setter and returned by its getter
 * unchanged, null until set.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * The device a user signed in from, as Qobuz registered it.
 */
public class Device implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mID;
    /**
     * Stored independently of mID; nothing here ties the two values together.
     */
    private String mDeviceManufacturerId;

    public String getID()
    {
        return mID;
    }

    public String getDeviceManufacturerId()
    {
        return mDeviceManufacturerId;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setDeviceManufacturerId(final String deviceManufacturerId)
    {
        this.mDeviceManufacturerId = deviceManufacturerId;
    }
}
