package com.solrovia.playfi.sdk.controller;

/**
 * Different states a SpeakerController object can be in, providing details on the state of its pairing or linking.
 */
public enum PairingState {

    /**
     * The SpeakerController is available to be paired or linked.
     *
     */
    AVAILABLE_TO_PAIR_OR_LINK,

    /**
     * The SpeakerController is linked (wirelessly) to another device in this zone.
     *
     */
    LINKED_TO_OTHER_DEVICE,

    /**
     * The SpeakerController is paired to another device in this zone.
     *
     */
    PAIRED_TO_OTHER_DEVICE,

    /**
     * The SpeakerController is connected over bluetooth to the device in this zone that is already paired with another
     * device.
     *
     */
    CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE,

    /**
     * The SpeakerController is connected over bluetooth to other device(s) that are not connected / linked / paired with
     * the device in this zone.
     *
     */
    CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE,

    /**
     * The SpeakerController has Auxiliary input is connected to the device in this zone.
     *
     */
    AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER
}
