/*
 * Holds one static hook that takes a panel listener; its body is empty.
 */
package com.solrovia.playfi.speaker;

public final class PanelListeners {
    public static void onPanelExpanded(ZonePanelController.PanelListener panel) {
    }
}
