package com.solrovia.playfi.sdk.radiodotcom;

/**
 * The kind of Radio.com media that HttpClient starts: a live station or a podcast episode.
 */
enum MediaType {
    STATION,
    EPISODE
}
