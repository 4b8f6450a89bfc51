/*
 * Top level of the favorites result: an array of FavoriteData, each wrapping its own
 * FavoriteSetting array. It is null until set and is returned by reference.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * The user's favorite channel settings.
 */
public class FavoriteDataSet implements Serializable {
    private FavoriteData[] mFavoriteData;

    public FavoriteDataSet() {
    }

    public FavoriteData[] getFavoriteData() {
        return mFavoriteData;
    }

    public void setFavoriteData(FavoriteData[] favoriteData) {
        this.mFavoriteData = favoriteData;
    }
}
