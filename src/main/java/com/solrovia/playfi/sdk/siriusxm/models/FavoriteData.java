/*
 * Wraps one array of favorite channel settings, stored and returned by reference. It stays null
 * until setFavoritSettings is called, so readers must check for null.
 */
package com.solrovia.playfi.sdk.siriusxm.models;

import java.io.Serializable;

/**
 * One set of favorite settings.
 */
public class FavoriteData implements Serializable {
    private FavoriteSetting[] mFavoritSettings;

    public FavoriteData() {
    }

    public FavoriteSetting[] getFavoritSettings() {
        return mFavoritSettings;
    }

    public void setFavoritSettings(FavoriteSetting[] favoritSettings) {
        this.mFavoritSettings = favoritSettings;
    }
}
