/*
 * Four states: none, connecting, and two connected variants, one with a footer and one without.
 */
package com.solrovia.playfi.speaker.util;

public enum ConnectionState {

    NONE,
    CONNECTING,
    CONNECTED_NO_FOOTER,
    CONNECTED_FOOTER
}
