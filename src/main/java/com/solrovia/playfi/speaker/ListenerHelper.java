/*
 * Static hooks that take a StartPanelController listener to register, unregister or notify; each
 * method body is empty and returns at once.
 */
package com.solrovia.playfi.speaker;

public final class ListenerHelper {
    public static void registerListener(StartPanelController.StartPanelListener listener) {

    }

    public static void unregisterListener(StartPanelController.StartPanelListener listener) {

    }

    public static void notifyListener(StartPanelController.StartPanelListener listener) {

    }
}
