/*
 * Events a player reports, each able to carry one attached object through setPayload and
 * getPayload. Thirteen of the constants are deprecated; PAUSED through END_OF_PLAY_QUEUE are not.
 */
package com.solrovia.playfi.sdk.player;

public enum PlayerEvent {
    PAUSED,
    EXTERNAL_PAUSE,
    RESUMED,
    PLAY_STARTED,
    END_OF_TRACK,
    END_OF_PLAY_QUEUE,
    @Deprecated
    EXTERNAL_NEXT_TRACK_REQUEST_START,
    @Deprecated
    EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_NEXT_TRACK,
    @Deprecated
    EXTERNAL_NEXT_TRACK_REQUEST_FINISH_SUCCESS,
    @Deprecated
    EXTERNAL_NEXT_TRACK_REQUEST_FINISH_FAIL,
    @Deprecated
    EXTERNAL_PREVIOUS_TRACK_REQUEST_START,
    @Deprecated
    EXTERNAL_CURRENT_TRACK_NOT_SKIPPABLE_TO_PREVIOUS_TRACK,
    @Deprecated
    EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_SUCCESS,
    @Deprecated
    EXTERNAL_PREVIOUS_TRACK_REQUEST_FINISH_FAIL,
    @Deprecated
    EXTERNAL_REPEAT_REQUEST_START,
    @Deprecated
    EXTERNAL_REPEAT_REQUEST_FINISH,
    @Deprecated
    EXTERNAL_SHUFFLE_REQUEST_START,
    @Deprecated
    EXTERNAL_SHUFFLE_REQUEST_FINISH,
    @Deprecated
    PLAYER_BUFFER_UNDERRUN,
    ;

    /**
     * The payload is a field of the enum constant itself, so it is shared by every user of that
     * constant. Setting it on PAUSED changes what all later getPayload calls on PAUSED return.
     */
    private Object payload;

    /**
     * Sets a payload.
     *
     * @param payload The payload to attach to this event.
     */
    void setPayload(Object payload) {
        this.payload = payload;
    }

    /**
     * Returns the payload.
     *
     * @return The payload contained in this event.
     */
    public Object getPayload() {
        return payload;
    }
}
