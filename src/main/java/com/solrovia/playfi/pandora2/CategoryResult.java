/*
 * Serializable holder that pairs a checksum string with an array of StationCategory objects. Both
 * fields start null and are set and read through plain accessors, and toString renders the nested
 * categories through their own toString.
 */
package com.solrovia.playfi.pandora2;

import java.io.Serializable;
import java.util.Arrays;

public class CategoryResult
        implements Serializable
{
    private String checkSum;

    private StationCategory[] categories;

    public void setCheckSum(String checkSum)
    {
        this.checkSum = checkSum;
    }

    public StationCategory[] getCategories()
    {
        return categories;
    }

    public String getCheckSum()
    {
        return checkSum;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints each category's toString in brackets, and prints null when no
        // array was set.
        return "CategoryResultSet{" +
                "mCheckSum='" + checkSum + '\'' +
                ", mCategories=" + Arrays.toString(categories) +
                '}';
    }

    public void setCategories(StationCategory[] categories)
    {
        this.categories = categories;
    }
}
