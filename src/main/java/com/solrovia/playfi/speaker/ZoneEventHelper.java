/*
 * Holds one static handleEvent method with an empty body, so calling it has no effect.
 */
package com.solrovia.playfi.speaker;

public final class ZoneEventHelper {
    public static void handleEvent(AddRemoveSwitchSpeakersPanel.PanelStateListener listener) {
    }
}
