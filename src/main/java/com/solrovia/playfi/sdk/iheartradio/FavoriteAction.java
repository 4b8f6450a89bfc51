package com.solrovia.playfi.sdk.iheartradio;

/**
 * Data answered by the iHeartRadio service.
 */
public enum FavoriteAction {
    FAVORITE,
    UNFAVORITE
}
