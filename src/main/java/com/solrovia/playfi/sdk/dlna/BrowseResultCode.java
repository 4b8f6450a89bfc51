package com.solrovia.playfi.sdk.dlna;

/**
 * Result of a browse of a media server's container, as the native browse reports it.
 */
public enum BrowseResultCode {
    SUCCESS,
    FAILURE,
    NO_AUDIO_FOUND,
    NO_AUDIO_FOUND_FOR_THIS_CALL,
    BROWSE_REQUEST_FAILED,
    DATA_MORE_THAN_REQUESTED,
    UPNP_SOCKET_CONNECT,
    UPNP_SOCKET_READ_WRITE_TIMEOUT,
}
