package com.solrovia.playfi.sdk.iheartradio;

/**
 * Data answered by the iHeartRadio service.
 */
public enum CampaignId {
    FORYOU_COLLECTIONS,
    PLAYLIST_COLLECTIONS
}
