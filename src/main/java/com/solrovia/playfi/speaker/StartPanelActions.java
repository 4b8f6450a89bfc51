package com.solrovia.playfi.speaker;

/**
 * Default handlers of the start panel listener's callbacks; each ignores its listener and has no
 * effect, as ZoneEventHelper and PanelListeners do for the other panels.
 */
public final class StartPanelActions {
    public static void handlePrimaryAction(StartPanelController.StartPanelListener listener) {
    }

    public static void handleSecondaryAction(StartPanelController.StartPanelListener listener) {
    }

    public static void handleTertiaryAction(StartPanelController.StartPanelListener listener) {
    }
}
