/*
 * Enum naming the item kinds: song, mix, playlist, schedule and message.
 */
package com.solrovia.playfi.sdk.soundmachine;

public enum SoundMachineItemType {
    SONG, MIX, PLAYLIST, SCHEDULE, MESSAGE
}
