/*
 * Serializable station record whose identity is its token: equals compares tokens, and hashCode
 * hashes the token, giving 0 for a null token. Most fields have public setters; shared, added,
 * numRatings and genres are set only from inside the package, and header can only be switched on.
 * getDescription returns an empty string in place of null.
 */
package com.solrovia.playfi.pandora2;

import java.io.Serializable;

public class Station2
        implements Serializable
{
    private String name;

    private String token;

    private String imageUrl;

    private boolean shared;

    private boolean canRename;

    private boolean header;

    private int numRatings;

    private boolean canAddVariety;

    private boolean canDelete;

    private boolean added;

    private String description;

    private String[] genres;

    void setNumRatings(int numRatings)
    {
        this.numRatings = numRatings;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    void setShared(boolean shared)
    {
        this.shared = shared;
    }

    public boolean equals(Object obj)
    {
        // Null and non-Station2 arguments fall back to Object.equals, which compares identity, so
        // the result is false.
        if (obj == null || !(obj instanceof Station2))
        {
            return super.equals(obj);
        }
        else
        {
            // This station's token must be set before the comparison; a null token on the other
            // station gives false.
            return this.getToken().equals(((Station2) obj).getToken());
        }
    }

    public int hashCode()
    {
        // Stays consistent with equals, because stations with equal tokens produce the same hash.
        return token == null ? 0 : token.hashCode();
    }

    public String getDescription()
    {
        // Null becomes an empty string, so callers can use the result without a null check.
        return description == null ? "" : description;
    }

    public String getToken()
    {
        return token;
    }

    public String getName()
    {
        return name;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public boolean canDelete()
    {
        return canDelete;
    }

    public boolean canAddVariety()
    {
        return canAddVariety;
    }

    public boolean canRename()
    {
        return canRename;
    }

    public boolean isHeader()
    {
        return header;
    }

    public boolean isAdded()
    {
        return added;
    }

    public boolean isShared()
    {
        return shared;
    }

    /**
     * There is no way to clear the header mark, so it only ever goes from false to true.
     */
    public void markAsHeader()
    {
        this.header = true;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setCanAddVariety(boolean canAddVariety)
    {
        this.canAddVariety = canAddVariety;
    }

    public void setCanRename(boolean canRename)
    {
        this.canRename = canRename;
    }

    void setAdded(boolean added)
    {
        this.added = added;
    }

    public int getNumRatings()
    {
        return numRatings;
    }

    public void setCanDelete(boolean canDelete)
    {
        this.canDelete = canDelete;
    }

    public String[] getGenres()
    {
        // Returns the stored array itself, so changes made to it show up in this station.
        return genres;
    }

    void setGenres(String[] mGenres)
    {
        this.genres = mGenres;
    }
}
