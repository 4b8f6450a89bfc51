/*
 * Kinds of DLNA network and media-server events.
 */
package com.solrovia.playfi.sdk.dlna;

public enum DlnaEventType {
    WIFI_NETWORK_CHANGED,
    MEDIA_SERVER_IDLE,
    MEDIA_SERVER_CONNECTED,
    MEDIA_SERVER_LOST,
}
