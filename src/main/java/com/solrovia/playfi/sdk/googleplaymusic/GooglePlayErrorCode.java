/*
 * Names this package's status and error codes, from SUCCESS through login, playlist, track,
 * parsing and network failures.
 */
package com.solrovia.playfi.sdk.googleplaymusic;

public enum GooglePlayErrorCode {
    /**
     * Declaration order fixes each constant's ordinal(), so inserting or reordering constants
     * changes any mapping that relies on ordinals.
     */
    SUCCESS,
    LOGIN_FAILED,
    EMPTY_TRACKLIST,
    MEMORY_ALLOCATION_FAILED,
    SONGID_NOT_EXIST,
    FAILED_TO_CREATE_PLAYLIST,
    FAILED_TO_DELETE_PLAYLIST,
    NO_PLAYLIST,
    JSON_PARSING_ERROR,
    PLAYLISTID_NOT_EXIST,
    EMPTY_PLAYLIST,
    FAILED_TO_DELETE_PLENTRY,
    GET_ALL_SONGS_FIRST,
    NO_REGISTERED_DEVICES_ID,
    RETRY,
    AUTHERROR_RELOGIN,
    EMPTY_TRACKDETAILSLIST,
    COUNT_IS_OUT_OF_INDEX,
    ALL_TRACK_RETURNED,
    CONNECTION_TIMEOUT,
    COULDNT_RESOLVE_HOST,
    INVALID_SECOND_FACTOR
}
