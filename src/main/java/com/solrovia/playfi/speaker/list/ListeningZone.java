/*
 * Zone assigned to a speaker row; new items start in DEFAULT_ZONE.
 */
package com.solrovia.playfi.speaker.list;

public enum ListeningZone {
    DEFAULT_ZONE,
    CRITICAL_LISTENING_ZONE
}
