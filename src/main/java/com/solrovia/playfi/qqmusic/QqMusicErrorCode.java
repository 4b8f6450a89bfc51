package com.solrovia.playfi.qqmusic;

/**
 * Outcome of a QQ Music request. The server answers ret 1011 where QQ Music is unavailable.
 */
public enum QqMusicErrorCode {
    SUCCESS,
    CONNECTION_TIMEOUT,
    UNKNOWN_HOST,
    SSL_PEER_UNVERIFIED,
    INTERNAL_ERROR,
    QQMUSIC_SERVER_NOT_REACHABLE,
    QQMUSIC_INVALID_SERVER_RESPONSE,
    QQMUSIC_UNAVAILABLE,
    QQMUSIC_DATABASE_OPEARATION_FAILED,
}
