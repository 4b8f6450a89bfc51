/*
 * Reasons a playback state can change, each tagged with an integer code.
 */
package com.solrovia.playfi.sdk.amazon;

public enum PlayChangeReason {
    USER_SELECT_TRACK(0),
    USER_SELECT_PLAYABLE(1),
    AUTO_ADVANCE(2),
    USER_ADVANCE(3),
    USER_ADVANCE_BACKWARD(4),
    USER_SEEK(5),
    RESUME(6),
    FINISH(7),
    USER_PAUSE(8),
    USER_STOP(9),
    USER_SEEK_STOP(10),
    SYSTEM_PAUSE(11),
    SYSTEM_STOP(12),
    USER_ADVANCE_STOP(13),
    USER_ADVANCE_BACKWARD_STOP(14),
    USER_INACTIVE(15),
    ERROR_REASON(16),
    BUFFER_UNDER_FLOW(17);

    private final int code;

    PlayChangeReason(int code) {
        this.code = code;
    }

    /**
     * Indexes values() by the code, so it relies on each code matching its ordinal: fromCode(7)
     * returns FINISH, and a code outside 0 to 17 throws ArrayIndexOutOfBoundsException.
     */
    static PlayChangeReason fromCode(int code) {
        return PlayChangeReason.values()[code];
    }

    int getCode() {
        return this.code;
    }
}
