package com.solrovia.playfi.sdk.controller;

/**
 * Types of messages to send to remote control that vary in protocol type or functionality.
 */
@Deprecated
public enum RemoteControlMessageType {

    /**
     * This is used to send the Connectionaless control message
     *
     */
    REMOTE_CONTROL_SEND_CONNECTIONA_LESS_CONTROL_MESSAGE,

    /**
     * A request to pair the given device with the remote control.
     *
     */
    REMOTE_CONTROL_PAIRING_REQUEST,

    /**
     * The result of a pairing request.
     *
     */
    REMOTE_CONTROL_PAIRING_RESPONSE,

    /**
     * A request to unpair the given device with the remote control.
     *
     */
    REMOTE_CONTROL_UNPAIRING_REQUEST,

    /**
     * A request to send pass through data to the remote control.
     *
     */
    REMOTE_CONTROL_DATA_PASS_THROUGH_REQUEST,

    /**
     * A response to a data pass through request from the remote control.
     *
     */
    REMOTE_CONTROL_DATA_PASS_THROUGH_RESPONSE,

    /**
     * A request to query the remote control for data pass through data.
     *
     */
    REMOTE_CONTROL_DATA_PASS_THROUGH_QUERY_REQUEST,

    /**
     * A response to a query for remote control data pass through data.
     *
     */
    REMOTE_CONTROL_DATA_PASS_THROUGH_QUERY_RESPONSE,

    /**
     * An invalid command to be sent to the remote control.
     *
     */
    REMOTE_CONTROL_INVALID_COMMAND
}
