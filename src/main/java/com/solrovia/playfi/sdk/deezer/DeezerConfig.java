package com.solrovia.playfi.sdk.deezer;

import com.solrovia.playfi.sdk.controller.Brand;

/**
 * The Deezer application of a brand and the addresses the SDK calls. The API base is read from
 * the setting playfi.deezer.api_url (a system property); its default is the service's own.
 */
class DeezerConfig {

    private static final String API_URL = "http://api.deezer.com/2.0/";

    private final Brand brand;

    DeezerConfig(Brand brand) {
        this.brand = brand;
    }

    static String getApiUrl() {
        return System.getProperty("playfi.deezer.api_url", API_URL);
    }

    /**
     * Points a request for the service's API at the configured base; other URLs pass unchanged.
     */
    static String toApiUrl(String url) {
        return (url != null && url.startsWith(API_URL)) ? getApiUrl() + url.substring(API_URL.length()) : url;
    }

    Brand getBrand() {
        return brand;
    }

    String getAppId() {
        return "YOUR_DEEZER_APP_ID";
    }

    String getAppSecret() {
        return "YOUR_DEEZER_APP_SECRET";
    }

    /** Arguments: access token, track id. */
    String getTrackStreamUrlFormat() {
        return API_URL + "streaming/track/%2$d?access_token=%1$s";
    }

    /** Arguments: access token, radio id, track id. */
    String getRadioStreamUrlFormat() {
        return API_URL + "streaming/radio/%2$d/track/%3$d?access_token=%1$s";
    }

    /** Arguments: access token, artist id, track id. */
    String getArtistStreamUrlFormat() {
        return API_URL + "streaming/artist/%2$d/track/%3$d?access_token=%1$s";
    }

    /** Arguments: access token, user id, track id. */
    String getUserStreamUrlFormat() {
        return API_URL + "streaming/user/%2$d/track/%3$d?access_token=%1$s";
    }

    /** Argument: album id. */
    String getAlbumImageUrlFormat() {
        return API_URL + "album/%d/image";
    }

    String getPremiumUrl() {
        return "http://www.deezer.com/offers";
    }
}
