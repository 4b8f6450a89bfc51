/*
 * Pairs each transport control command with the numeric string code it travels as, and maps codes
 * back to commands.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * This enumeration defines the different transport control commands.
 *
 * @deprecated This enum is deprecated.
 */
@Deprecated
enum TransportControlCommand {
    TRANSPORT_CONTROL_SHUFFLE_ON("0"),
    TRANSPORT_CONTROL_SHUFFLE_OFF("1"),
    TRANSPORT_CONTROL_REPEAT_ON("2"),
    TRANSPORT_CONTROL_REPEAT_OFF("3"),
    TRANSPORT_CONTROL_PREVIOUS_REQUEST("4"),
    TRANSPORT_CONTROL_NEXT_REQUEST("5"),
    TRANSPORT_CONTROL_PLAY_REQUEST("6"),
    TRANSPORT_CONTROL_PAUSE_REQUEST("7"),
    TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST("8"),
    TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST("9"),
    TRANSPORT_CONTROL_REPEAT_ONE("10"),
    TRANSPORT_CONTROL_REPEAT_ALL("11");

    private String value;

    TransportControlCommand(String value) {
        this.value = value;
    }

    /**
     * Scans the constants in order and compares case-insensitively; "10" gives
     * TRANSPORT_CONTROL_REPEAT_ONE, while an unknown code or null matches nothing and returns
     * null.
     */
    public static TransportControlCommand fromValue(String value) {
        for(TransportControlCommand e : values()) {
            if(e.getValue().equalsIgnoreCase(value)) return e;
        }
        return null;
    }

    String getValue() {
        return value;
    }
};
