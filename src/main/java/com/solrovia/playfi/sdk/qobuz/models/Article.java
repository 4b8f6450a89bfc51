/*
 * A plain serializable bean: each getter returns the field its setter last stored, with no checks
 * or conversion, so unset strings read as null and the price as 0.0.
 */
package com.solrovia.playfi.sdk.qobuz.models;

import java.io.Serializable;

/**
 * Something sold with an album (a download format) and its price.
 */
public class Article implements Serializable
{
    /**
     * Changing this value makes instances serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String mID;
    private String mLabel;
    private String mType;
    /**
     * Kept as a double, with the currency held in a separate field, so the number alone does not
     * carry its unit.
     */
    private double mPrice;
    private String mCurrency;

    public String getID()
    {
        return mID;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public String getType()
    {
        return mType;
    }

    public double getPrice()
    {
        return mPrice;
    }

    public String getCurrency()
    {
        return mCurrency;
    }

    public void setID(final String id)
    {
        this.mID = id;
    }

    public void setLabel(final String label)
    {
        this.mLabel = label;
    }

    public void setType(final String type)
    {
        this.mType = type;
    }

    public void setPrice(final double price)
    {
        this.mPrice = price;
    }

    public void setCurrency(final String currency)
    {
        this.mCurrency = currency;
    }
}
